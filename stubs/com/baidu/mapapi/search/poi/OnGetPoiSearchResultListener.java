/*
 * Stand-in for Baidu's search SDK (not served by any registry): the listener of the stand-in
 * PoiSearch. The app starts no POI search, so it is never called.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
