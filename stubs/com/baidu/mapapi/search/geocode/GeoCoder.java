/*
 * Stand-in for Baidu's search SDK (not served by any registry). Instead of Baidu's geocoding
 * service it looks the address up in the stand-in place table (com/baidu/places.json): the first
 * place of the request's city whose name or address contains the text, or whose name the text
 * contains; failing that, the city's centre when the text is the city's name. The result reaches
 * the listener later, posted on the main looper; destroy() drops results not yet delivered.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.PlaceTable;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		LatLng location = null;
		List<PlaceTable.Place> places = PlaceTable.find(option.address, option.city);
		if (!places.isEmpty()) {
			location = new LatLng(places.get(0).latitude, places.get(0).longitude);
		} else {
			PlaceTable.City city = PlaceTable.city(option.city);
			if (city != null && PlaceTable.sameCity(city.name, option.address)) {
				location = new LatLng(city.latitude, city.longitude);
			}
		}
		final GeoCodeResult result = new GeoCodeResult(location, option.address);
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (l != null) {
					l.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
