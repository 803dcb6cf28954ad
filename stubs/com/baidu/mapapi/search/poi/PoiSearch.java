/*
 * Stand-in for Baidu's search SDK (not served by any registry). The app makes a POI search and
 * gives it a listener but starts no search, so this stand-in only keeps the listener,
 * until destroy() drops it.
 */
package com.baidu.mapapi.search.poi;

public final class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
