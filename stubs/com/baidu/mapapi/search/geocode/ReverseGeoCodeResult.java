/*
 * Stand-in for Baidu's search SDK (not served by any registry): the app asks for no reverse
 * geocoding, so the stand-in GeoCoder never makes this result; it only types a listener method.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public final class ReverseGeoCodeResult extends SearchResult {
	private ReverseGeoCodeResult() {
	}
}
