/*
 * Checks the launch path in Robolectric: the manifest's launch intent names AppStart, the splash
 * shows the version text, and Login starts only once the main looper's clock reaches three
 * seconds. Idling 2900 ms and then another 100 ms brackets that delay, so a start that comes too
 * early or too late fails. Once it has handed off, the splash must also be finishing.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheVersionThenLoginAfterThreeSeconds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(AppStart.class.getName(), launcher.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(AppStart.class, launcher).setup().get();
		assertEquals("V3.1.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());

		// At 2900 ms the delay has not yet run, so no activity may have been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The extra 100 ms brings the clock to exactly 3000 ms, which must be enough to fire the
		// start of Login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
