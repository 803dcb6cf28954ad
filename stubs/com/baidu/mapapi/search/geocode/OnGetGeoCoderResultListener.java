/*
 * Stand-in for Baidu's search SDK (not served by any registry): receives the stand-in GeoCoder's
 * results on the main looper. Only geocode results are ever delivered.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
