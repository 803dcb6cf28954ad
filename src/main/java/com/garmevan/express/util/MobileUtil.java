/*
 * Two static helpers, each fetching a system service from the given Context. One reports whether
 * the GPS location provider is enabled; the other vibrates for the given number of milliseconds.
 */
package com.garmevan.express.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Vibrator;

public class MobileUtil {

	/**
	 * Whether the GPS location provider is switched on.
	 */
	public static boolean isGPSOpen(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static void vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
