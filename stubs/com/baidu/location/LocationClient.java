/*
 * Stand-in for Baidu's location SDK (not served by any registry). Instead of Baidu's positioning
 * service it reads the last known location of Android's LocationManager (GPS first when the option
 * opens GPS, then network; a test sets it through Robolectric's ShadowLocationManager). On start()
 * and then every scanSpan ms it hands a BDLocation to each registered listener on the main looper.
 * The address, when the option asks for one, is that of the nearest place of the stand-in place
 * table. With no fix the listener gets a location with no coordinates and no address.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.PlaceTable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	/** A restart waits until this long after the previous fix, so stop()/start() cannot spin. */
	private static final long MIN_INTERVAL = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private volatile LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	private volatile long lastFix = -MIN_INTERVAL;
	/** Counts the starts, so a listener that restarts the client does not double the repeats. */
	private volatile int generation;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			int run = generation;
			deliver();
			int span = option.scanSpan;
			if (span > 0 && started && run == generation) {
				handler.postDelayed(this, span);
			}
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		generation++;
		long at = Math.max(SystemClock.uptimeMillis(), lastFix + MIN_INTERVAL);
		handler.postAtTime(tick, at);
	}

	public synchronized void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a fix now; the repeats go on from it. Does nothing unless started. */
	public synchronized void requestLocation() {
		if (started) {
			generation++;
			handler.removeCallbacks(tick);
			handler.post(tick);
		}
	}

	private void deliver() {
		lastFix = SystemClock.uptimeMillis();
		BDLocation result = new BDLocation();
		Location fix = null;
		if (option.openGps) {
			fix = lastKnown(LocationManager.GPS_PROVIDER);
		}
		if (fix == null) {
			fix = lastKnown(LocationManager.NETWORK_PROVIDER);
		}
		if (fix != null) {
			result.setLatitude(fix.getLatitude());
			result.setLongitude(fix.getLongitude());
			result.setRadius(fix.getAccuracy());
			PlaceTable.Place place = option.needAddress
					? PlaceTable.nearest(fix.getLatitude(), fix.getLongitude()) : null;
			if (place != null) {
				PlaceTable.City city = PlaceTable.city(place.city);
				result.setAddress(new Address(place.city, city != null ? "" + city.id : null, place.address));
			}
		}
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(result);
		}
	}

	private Location lastKnown(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
