/*
 * Drives the Login screen against the Backend rule's in-process server, checking which screen
 * follows, what settings are stored and which server calls are made. startLogin reaches Login
 * through AppStart and waits for the app/version call. login types the two fields and clicks.
 * awaitNextActivity waits on worker threads until a screen is started. callsAfter reads the
 * server's log so tests can compare exact call sequences. The CurrentOrder singleton and the
 * app-version system properties outlive a test in this process, so they are reset around each one.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garmevan.express.Backend;
import com.garmevan.express.bean.LoginResponseMessage;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentOrder;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.db.DBAdapter;
import com.garmevan.express.service.LocationService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public Backend backend = new Backend();

	private Login login;

	/**
	 * An order left in the singleton by an earlier test would send login to an order screen
	 * instead of WaitingOrder.
	 */
	@Before
	public void noOpenOrder() {
		CurrentOrder.getInstance().setCurrentOrderDetailResponseMessage(null);
	}

	@After
	public void clear() {
		CurrentOrder.getInstance().setCurrentOrderDetailResponseMessage(null);
		// These properties set the version, force flag and archive the server offers. Clearing
		// them puts later tests back on the default, with no update prompt.
		System.clearProperty("expressapi.app.version");
		System.clearProperty("expressapi.app.force");
		System.clearProperty("expressapi.app.apk");
	}

	@Test
	public void manualLoginStoresTheDriverAndOpensWaitingOrder() {
		startLogin();
		login("13800000002", "654321");
		Intent next = awaitNextActivity();

		assertEquals(WaitingOrder.class.getName(), next.getComponent().getClassName());
		LoginResponseMessage info = (LoginResponseMessage) next.getSerializableExtra("LoginInfo");
		assertEquals(1002, info.getDriverID());
		// The default given is true, so a missing extra fails here; only an explicit false passes.
		assertFalse(next.getBooleanExtra("IsStartLinister", true));
		// A manual login makes three calls after the version check. The automatic login in later
		// tests skips user/info.
		assertEquals(Arrays.asList("user/login", "user/info", "app/now"), callsAfter("app/version"));
		assertEquals("13800000002", setting("UserName"));
		assertEquals("654321", setting("Password"));
		assertEquals("李强", setting("DriverName"));
		assertFalse(setting("LastLoginTime").isEmpty());
		assertEquals(LocationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The first log line under that tag must be the alias for driver 1002.
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").get(0).msg.startsWith("alias 1002,"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginWithAnOpenOrderResumesItByItsState() {
		// 5001 of driver 1001 is in service: WaitingCustomer resumes it.
		startLogin();
		login("13800000001", "123456");
		Intent next = awaitNextActivity();
		assertEquals(WaitingCustomer.class.getName(), next.getComponent().getClassName());
		assertEquals(5001, next.getIntExtra("ID", 0));
		assertTrue(next.getBooleanExtra("IsReExecute", false));
		assertNotNull(next.getSerializableExtra("OrderDetail"));
		assertEquals(1001, ((LoginResponseMessage) next.getSerializableExtra("LoginInfo")).getDriverID());

		// 5002, just accepted by driver 1004 (state 1): ArriveCustomerOrigin.
		assertTrue(WebServiceClient.acceptOrder(1004, 5002).getSuccess());
		startLogin();
		login("13800000004", "222222");
		next = awaitNextActivity();
		assertEquals(ArriveCustomerOrigin.class.getName(), next.getComponent().getClassName());
		assertEquals(5002, next.getIntExtra("ID", 0));
	}

	@Test
	public void emptyFieldsAreRefusedWithoutACallAndAWrongPasswordShowsTheServersMessage() {
		startLogin();
		login("", "123456");
		assertEquals("手机号未填写！", ShadowToast.getTextOfLatestToast());
		login("13800000001", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Neither empty field may reach the server: nothing follows the version check in the log.
		assertTrue(callsAfter("app/version").isEmpty());

		login("13800000001", "wrong");
		// A wrong password needs a server round trip, so the test waits for the server's message
		// to appear as the latest toast.
		Backend.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress indicator must be hidden again, and no screen may have
		// started.
		assertEquals(View.GONE, login.findViewById(R.id.pbLogining).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aLaterStartWithinSevenDaysLogsInWithTheStoredLogin() {
		// Writes driver 1002's login with the current time, so the later start finds a recent
		// stored login.
		storeLogin("654321");
		laterStart();
		startLogin();
		Intent next = awaitNextActivity();
		assertEquals(WaitingOrder.class.getName(), next.getComponent().getClassName());
		assertEquals(1002, ((LoginResponseMessage) next.getSerializableExtra("LoginInfo")).getDriverID());
		// An automatic login makes only user/login and app/now; the absent user/info tells it
		// apart from a manual one.
		assertEquals(Arrays.asList("user/login", "app/now"), callsAfter("app/version"));
	}

	@Test
	public void aFailedAutoLoginGivesTheButtonBack() {
		// A stored password that the server rejects makes the automatic login fail.
		storeLogin("changed");
		laterStart();
		startLogin();
		Backend.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Button btnLogin = (Button) login.findViewById(R.id.btnLogin);
		// After that failure the button must be enabled again so the driver can log in by hand.
		assertTrue(btnLogin.isEnabled());

		login("13800000002", "654321");
		assertEquals(WaitingOrder.class.getName(), awaitNextActivity().getComponent().getClassName());
		// Two user/login calls: the failed automatic one, then the manual one, which is the only
		// one followed by user/info.
		assertEquals(Arrays.asList("user/login", "user/login", "user/info", "app/now"), callsAfter("app/version"));
	}

	@Test
	public void aStoredLoginOlderThanSevenDaysWaitsForTheDriver() {
		storeLogin("654321");
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// This overwrites the time storeLogin just wrote, so it must come after storeLogin and
		// before laterStart reads the settings back.
		db.saveAPPSetting("LastLoginTime", "2016-01-01 08:00:00");
		db.close();
		laterStart();
		startLogin();
		// With the stored login too old, no automatic attempt runs, and the button is waiting for
		// the driver.
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		login("13800000002", "654321");
		awaitNextActivity();
		// one login only, the manual one (an automatic one skips user/info)
		assertEquals(Arrays.asList("user/login", "user/info", "app/now"), callsAfter("app/version"));
	}

	@Test
	public void withGpsOffLoginOpensTheLocationSettingsAndCallsNothing() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, Login is built directly and not through AppStart.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		login = Robolectric.buildActivity(Login.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
		// With "" every logged call counts, so the empty list means not even app/version was
		// asked.
		assertEquals(Arrays.asList(), callsAfter(""));
	}

	@Test
	public void aHigherServerVersionForcesTheUpdateAndInstallsItsArchive() {
		forcedUpdate();
		Intent installer = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The installer is started with a VIEW intent typed as an Android package archive, which
		// is the result of a completed download.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// forced: no auto-login behind the dialog
		assertEquals(Arrays.asList(), callsAfter("app/version"));
	}

	@Test
	public void aForeignArchiveIsDeletedAndNotInstalled() throws Exception {
		File foreign = File.createTempFile("foreign", ".apk");
		foreign.deleteOnExit();
		Files.write(foreign.toPath(), new byte[5000]);
		System.setProperty("expressapi.app.apk", foreign.getPath());
		forcedUpdate();
		File apk = new File(Environment.getExternalStorageDirectory() + "/download", "app-bondicnexpress-release.apk");
		assertFalse(apk.exists());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Version 4 is forced on a stored login; 确定 downloads the server's archive, counting its progress. */
	private void forcedUpdate() {
		// Server version 4 with the force flag set. Mounted external storage gives the download
		// somewhere to write.
		System.setProperty("expressapi.app.version", "4");
		System.setProperty("expressapi.app.force", "1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storeLogin("654321");
		laterStart();

		startLogin();
		Backend.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A forced update offers no way out: the negative button was given no text and is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.btnNDNegative).getVisibility());
		dialog.findViewById(R.id.btnNDPositive).performClick();
		// Clicking the positive button replaces the prompt with a progress dialog. That dialog
		// closing marks the end of the download, and the progress must have moved above zero.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Backend.await(() -> !progress.isShowing());
		assertTrue(progress.getProgress() > 0);
	}

	/** The launcher's way in: AppStart, then the Login it starts after the splash. */
	private void startLogin() {
		Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
		// Three seconds of looper time gets past the splash delay, so the next started activity is
		// Login's intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		login = Robolectric.buildActivity(Login.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// Login's first call is the version check on a worker thread. The idle that follows
		// delivers its answer on the main thread before the test acts.
		Backend.await(() -> callsAfter("").contains("app/version"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(String name, String password) {
		((EditText) login.findViewById(R.id.etUserName)).setText(name);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent awaitNextActivity() {
		// A one-element array lets the lambda keep the intent it polled. Polling consumes it, so
		// it cannot be fetched a second time.
		Intent[] next = new Intent[1];
		Backend.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Driver 1002's login as writeDataToDB keeps it (its time now). */
	private static void storeLogin(String password) {
		CurrentDriverInformation driver = CurrentDriverInformation.getInstance();
		driver.setDriverID(1002);
		driver.setLoginName("13800000002");
		driver.setLoginPassword(password);
		driver.writeDataToDB();
	}

	/** The app started again: its Application reads the stored driver back. */
	private static void laterStart() {
		// The singleton's last-login time is cleared first, so the time that matters is the one
		// onCreate reads back from the stored settings.
		CurrentDriverInformation.getInstance().setLastLoginTime(null);
		((Application) RuntimeEnvironment.getApplication()).onCreate();
	}

	private static String setting(String key) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// A missing key reads as "", which is why the tests compare against "" or call isEmpty.
		String value = db.selectAPPSetting(key, "");
		db.close();
		return value;
	}

	/** The calls the server answered after the first one named (all of them for ""). */
	private List<String> callsAfter(String first) {
		List<String> calls = new ArrayList<>();
		// With "" collection starts at once. Otherwise it starts after the first line whose call
		// name matches, and that line itself is left out.
		boolean after = first.isEmpty();
		for (String line : backend.server.log()) {
			String[] parts = line.split(" ");
			// Only lines whose third space-separated token is "->" count as answered calls; the
			// call name is the second token. For a log of app/version, user/login, user/info,
			// callsAfter("app/version") gives [user/login, user/info]. A name that never appears
			// gives an empty list.
			if (parts.length < 3 || !parts[2].equals("->")) {
				continue;
			}
			if (after) {
				calls.add(parts[1]);
			} else if (parts[1].equals(first)) {
				after = true;
			}
		}
		return calls;
	}
}
