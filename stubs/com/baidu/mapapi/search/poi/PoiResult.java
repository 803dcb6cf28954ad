/*
 * Stand-in for Baidu's search SDK (not served by any registry): the app starts no POI search, so
 * the stand-in PoiSearch never makes this result; it only types a listener method.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public final class PoiResult extends SearchResult {
	private PoiResult() {
	}
}
