/*
 * Tests the offline-map screen with the Backend rule's GPS fix. The current-city, hot-city and
 * all-city lists fill once the fix arrives. A tap starts a download whose status and percent
 * advance with the main looper's clock, and a second tap removes it. MKOfflineMap keeps downloads
 * beyond a single screen, so forgetDownloads removes every city after each test. One test relies
 * on exactly that persistence across a reopened screen.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.garmevan.express.Backend;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The offline maps, opened from PersonCenter's menu with the fix in Beijing. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapManageTest {
	@Rule
	public Backend backend = new Backend();

	/** The downloads outlive the screen, so each test starts with none. */
	@After
	public void forgetDownloads() {
		// A new MKOfflineMap still sees every download made through earlier instances, so removing
		// each entry by cityID empties the shared store.
		MKOfflineMap maps = new MKOfflineMap();
		for (MKOLUpdateElement e : maps.getAllUpdateInfo()) {
			maps.remove(e.cityID);
		}
	}

	/** The row's city, status and percent, as shown. */
	private static String row(ListView list, int position) {
		// Asking the adapter for a row with no recycled view builds it from the adapter's current
		// data. This reads what would be shown without laying out the list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tvOMICityName)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tvOMIStatus)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tvOMIPercent)).getText();
	}

	@Test
	public void listsTheCitiesThenATapDownloadsAndASecondRemoves() {
		Activity om = Robolectric.buildActivity(OfflineMapManage.class).setup().get();
		ListView current = om.findViewById(R.id.lvOMCurrentCity);
		ListView hot = om.findViewById(R.id.lvOMHotCity);
		ListView all = om.findViewById(R.id.lvOMAllCity);
		// The current-city list turns visible only once the fix has been located, so the test
		// waits for it before counting rows.
		Backend.await(() -> current.getVisibility() == View.VISIBLE);
		assertEquals(1, current.getAdapter().getCount());
		assertEquals("北京||", row(current, 0));
		assertEquals(4, hot.getAdapter().getCount());
		assertEquals(View.VISIBLE, hot.getVisibility());
		assertEquals(4, all.getAdapter().getCount());
		assertEquals("广东省||", row(all, 0));

		current.performItemClick(null, 0, 0);
		assertEquals("北京|(等待中)|", row(current, 0));
		// After 600 ms the row shows 40% while downloading. A further 900 ms, 1500 ms in all,
		// brings it to 100%. The hot-city row shows the same state for the same city.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("北京|(正在下载)|40%", row(current, 0));
		assertEquals("北京|(正在下载)|40%", row(hot, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals("100%", row(current, 0).split("\\|")[2]);

		// A second tap on a city already downloading or downloaded removes it and blanks the row's
		// status and percent.
		current.performItemClick(null, 0, 0);
		assertEquals("北京||", row(current, 0));
	}

	@Test
	public void aDownloadedCityIsStillDownloadedWhenTheScreenOpensAgain() {
		ActivityController<OfflineMapManage> first = Robolectric.buildActivity(OfflineMapManage.class).setup();
		ListView current = first.get().findViewById(R.id.lvOMCurrentCity);
		Backend.await(() -> current.getVisibility() == View.VISIBLE);
		current.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The first screen is taken through its whole teardown before a second one opens, so only
		// the map store carries the download across.
		first.pause().stop().destroy();

		Activity again = Robolectric.buildActivity(OfflineMapManage.class).setup().get();
		ListView shown = again.findViewById(R.id.lvOMCurrentCity);
		Backend.await(() -> shown.getVisibility() == View.VISIBLE);
		assertEquals("北京|(已下载)|100%", row(shown, 0));
		shown.performItemClick(null, 0, 0);
		assertEquals("北京||", row(shown, 0));
	}

	/** Backing out before the first fix: the fix no longer reaches the screen that is gone. */
	@Test
	public void leavingBeforeTheFixStopsLocating() {
		// The whole lifecycle runs without idling the looper, so any fix can only arrive after
		// destroy. Two seconds of idling then must show no toast at all.
		Robolectric.buildActivity(OfflineMapManage.class).create().start().resume().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
