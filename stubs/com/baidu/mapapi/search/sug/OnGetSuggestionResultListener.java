/*
 * Stand-in for Baidu's search SDK (not served by any registry): receives the stand-in
 * SuggestionSearch's results on the main looper.
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
