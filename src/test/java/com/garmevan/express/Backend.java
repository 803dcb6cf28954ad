package com.garmevan.express;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import expressapi.ExpressApiServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * For tests of the jobs: the back end's stand-in in-process on a free port, with the client's
 * setting pointed at it, and the GPS provider on with a fix in Beijing.
 */
public class Backend extends ExternalResource {
	public ExpressApiServer server;

	@Override
	protected void before() throws Throwable {
		server = ExpressApiServer.startInProcess();
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Enabled fresh for every test; a test that needs GPS off switches it off after before()
		// has run.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix(39.9087, 116.3975);
	}

	@Override
	protected void after() {
		server.stop();
		// Clearing the property keeps a later test from reaching this stopped server.
		System.clearProperty(ExpressApiServer.PROPERTY);
	}

	/**
	 * Runs the main looper until the condition holds (the app's calls run on worker threads and
	 * post back to it); fails after 10 s.
	 */
	public static void await(BooleanSupplier condition) {
		// The deadline is wall-clock time, because the server answers on real threads that idle()
		// alone does not wait for.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				// The sleep gives the worker threads time to answer before the next idle() pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Makes this the device's last known GPS location. */
	public void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}
}
