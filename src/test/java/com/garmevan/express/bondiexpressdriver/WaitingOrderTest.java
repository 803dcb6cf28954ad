/*
 * Drives the WaitingOrder home screen under Robolectric against the Backend rule's server. It
 * covers the listen button's start, stop and refusal paths, the map's own-position and near-driver
 * markers, the locate button, the fetch of prices when none are stored, the user-info button, and
 * the double back press that logs out. Each test logs in through the open helper, which calls
 * WebServiceClient directly and then builds the activity with the extras it expects. Results that
 * arrive later are polled for with Backend.await.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.garmevan.express.Backend;
import com.garmevan.express.bean.LoginResponseMessage;
import com.garmevan.express.bean.NearDriver;
import com.garmevan.express.bean.NearDriverResponseMessage;
import com.garmevan.express.client.APPSettingConfig;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentDriverPrices;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.db.DBAdapter;
import com.garmevan.express.service.LocationService;

import java.security.Permission;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaitingOrderTest {
	@Rule
	public Backend backend = new Backend();

	@After
	public void forgetLocation() {
		// CurrentLocation is a singleton that pricesAreFetchedWhenNoneAreStored sets; zeroing it
		// keeps that fix out of later tests.
		CurrentLocation.getInstance().setLatitude(0);
		CurrentLocation.getInstance().setLongitude(0);
	}

	/**
	 * Logs the driver in and opens WaitingOrder with the extras Login puts; loginState stands in
	 * for the server's answer (no seeded driver is in state 4).
	 */
	public static WaitingOrder open(String mobile, String password, int loginState) {
		// The real login call against the Backend server gives a genuine driver ID and message;
		// only the login state is then overwritten.
		LoginResponseMessage login = (LoginResponseMessage) WebServiceClient.userLogin(mobile, password, "test-device");
		assertTrue(login.getMessage(), login.getSuccess());
		login.setLoginState(loginState);
		// The shared driver record is filled before the activity is built, as it would be after a
		// real login.
		CurrentDriverInformation.getInstance().setDriverID(login.getDriverID());
		CurrentDriverInformation.getInstance().setLoginName(mobile);
		CurrentDriverInformation.getInstance().setLoginPassword(password);
		CurrentDriverInformation.getInstance().setDeviceID("test-device");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitingOrder.class);
		intent.putExtra("IsStartLinister", false);
		Bundle bundle = new Bundle();
		bundle.putSerializable("LoginInfo", login);
		intent.putExtras(bundle);
		// setup runs create, start and resume, so the map and buttons exist when the helper
		// returns.
		return Robolectric.buildActivity(WaitingOrder.class, intent).setup().get();
	}

	static BaiduMap map(WaitingOrder activity) {
		return ((MapView) activity.findViewById(R.id.mvWONearDriver)).getMap();
	}

	/**
	 * Reports whether driverID is among the drivers the server lists near the fix at longitude
	 * 116.3975, latitude 39.9087; the listen test uses it to check the server side, not just the
	 * button.
	 */
	private static boolean listening(String driverID) {
		NearDriverResponseMessage idle = (NearDriverResponseMessage) WebServiceClient.getNearDrivers(116.3975, 39.9087);
		for (NearDriver nd : idle.getDrivers()) {
			if (nd.getId().equals(driverID)) {
				return true;
			}
		}
		return false;
	}

	private static String text(WaitingOrder activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listenButtonStartsAndStopsListening() {
		WaitingOrder activity = open("13800000001", "123456", 1);
		Button button = activity.findViewById(R.id.btnWOStartListen);

		// Waiting until the button is enabled again marks the end of the round trip started by the
		// click.
		button.performClick();
		Backend.await(() -> button.isEnabled());
		assertEquals(activity.getString(R.string.waitingorder_titlelistening), text(activity, R.id.tvWOTitle));
		assertEquals(activity.getString(R.string.waitingorder_endgetorder), button.getText().toString());
		assertTrue(listening("1001"));

		// A second click on the same button, now labelled to end, stops listening, and the driver
		// drops out of the near list.
		button.performClick();
		Backend.await(() -> button.isEnabled());
		assertEquals(activity.getString(R.string.waitingorder_title), text(activity, R.id.tvWOTitle));
		assertEquals(activity.getString(R.string.waitingorder_startgetorder), button.getText().toString());
		assertFalse(listening("1001"));
	}

	@Test
	public void aRefusedStartLeavesTheScreenUsable() {
		WaitingOrder activity = open("13800000001", "123456", 1);
		WebServiceClient.userUnLogin(1001); // the server no longer has the driver online
		Button button = activity.findViewById(R.id.btnWOStartListen);

		button.performClick();
		// The dialog is already showing when the click returns, before the server answers; the
		// later check that it is gone shows the refusal path dismisses it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Backend.await(() -> button.isEnabled());
		// The log records the refused call with the server's message, so the request was made and
		// turned down, not skipped.
		assertTrue(backend.server.log().contains("GET user/startlisten -> 请先登录"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.waitingorder_startgetorder), button.getText().toString());
	}

	@Test
	public void unapprovedDriversAreRefusedWithoutACall() {
		// Login states 3 and 4 are both turned away on the client, each with its own login and
		// activity.
		for (int state : new int[] {3, 4}) {
			WaitingOrder activity = open("13800000003", "111111", state);
			activity.findViewById(R.id.btnWOStartListen).performClick();
			// idle runs the work posted to the main looper, so the toast is recorded before it is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("您的账户尚未通过审核，不能听单", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.findViewById(R.id.btnWOStartListen).isEnabled());
		}
		// Across both states no startlisten request reached the server.
		assertFalse(backend.server.log().toString().contains("startlisten"));
	}

	@Test
	public void ownPositionAndNearDriversAreMarked() {
		WaitingOrder activity = open("13800000001", "123456", 1);
		BaiduMap map = map(activity);
		// The three overlays are the driver's own marker and two near listening drivers; waiting
		// for the count lets the near-driver request finish first.
		Backend.await(() -> map.getOverlays().size() == 3);

		assertEquals(39.9087, map.getMyLocationData().latitude, 1e-9);
		assertEquals(116.3975, map.getMyLocationData().longitude, 1e-9);
		Set<String> marked = new HashSet<>();
		for (OverlayOptions o : map.getOverlays()) {
			MarkerOptions marker = (MarkerOptions) o;
			// Keying markers by a "latitude,longitude" string makes the check independent of
			// overlay order.
			marked.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
		}
		// the driver's own fix, then 1004 and 1002, the listening drivers near it
		assertEquals(Set.of("39.9087,116.3975", "39.905,116.385", "39.925,116.42"), marked);
	}

	@Test
	public void locateButtonRecentresOnTheFix() {
		WaitingOrder activity = open("13800000001", "123456", 1);
		BaiduMap map = map(activity);
		Backend.await(() -> map.getOverlays().size() == 3); // the first fix's round is over
		assertEquals(39.9087, map.getMapStatus().target.latitude, 1e-9);

		// A new fix at 39.9100, 116.3990 moves the location dot within 2 s of looper time, but the
		// camera target stays on the first fix.
		backend.fix(39.9100, 116.3990);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(39.9100, map.getMyLocationData().latitude, 1e-9);
		assertEquals(39.9087, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(3, map.getOverlays().size()); // the near drivers stay marked

		// Only the locate button moves the target, in both coordinates, to the latest fix.
		activity.findViewById(R.id.ivWOLocation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.9100, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(116.3990, map.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void pricesAreFetchedWhenNoneAreStored() {
		// A zero price unit makes the test start with no prices; the fix is set before the screen
		// opens.
		CurrentDriverPrices.getInstance().setPriceUnit(0);
		CurrentLocation.getInstance().setLatitude(39.9087);
		CurrentLocation.getInstance().setLongitude(116.3975);
		open("13800000001", "123456", 1);
		// Because the test zeroed the price unit, its reaching 0.1 or more shows the fetched
		// values have arrived.
		Backend.await(() -> CurrentDriverPrices.getInstance().getPriceUnit() >= 0.1);

		CurrentDriverPrices prices = CurrentDriverPrices.getInstance();
		assertEquals(40, prices.getStartPrice(), 1e-9);
		assertEquals(5, prices.getStartKM(), 1e-9);
		assertEquals(3, prices.getExceedPrice(), 1e-9);
		assertEquals(20, prices.getFreeWaitTime());
		assertEquals(5, prices.getWaitUnit());
		// The fetched prices are also written to the settings table as strings: the prices with a
		// ".0" and the wait unit as a whole number.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals("40.0", db.selectAPPSetting(APPSettingConfig.STARTPRICE, ""));
		assertEquals("1.0", db.selectAPPSetting(APPSettingConfig.PRICEUNIT, ""));
		assertEquals("5", db.selectAPPSetting(APPSettingConfig.WAITUNIT, ""));
		db.close();
	}

	@Test
	public void userInfoButtonOpensPersonCenter() {
		WaitingOrder activity = open("13800000001", "123456", 1);
		activity.findViewById(R.id.ibtnWOUserInfo).performClick();
		assertEquals(PersonCenter.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceLogsOutAndStopsTheLocationService() {
		WaitingOrder activity = open("13800000001", "123456", 1);
		// The first back press only warns, with the toast checked after the looper idles.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		activity.onBackPressed();
		// the logout ends in System.exit, refused here so that the test lives on to look
		SecurityManager none = System.getSecurityManager();
		// This manager turns System.exit into a SecurityException carrying the status and allows
		// every other permission, so nothing else in the run is blocked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			// A condition that never holds keeps await idling the looper until the logout's exit
			// throws out of it.
			Backend.await(() -> false);
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			// Restoring the previous manager in finally keeps exit refused only for this test.
			System.setSecurityManager(none);
		}
		assertTrue(backend.server.log().contains("GET user/logout -> 成功"));
		// The logout also stops LocationService, which the application's shadow records.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
	}
}
