/*
 * Checks the PersonCenter page and the pages reached from it under Robolectric, against the back
 * end of the Backend rule. Before each test the driver singleton is filled as after driver 1001's
 * login, and the pages combine it with what the back end returns. Native graphics mode makes
 * bitmaps real, so a photo stored with upload can be recognised on the page by its pixel width.
 * The text, width and started helpers read view text, image widths and the next started activity.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevan.express.Backend;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.WebServiceClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The driver's page, as WaitingOrder's user button opens it for the logged-in driver 1001, and its menu's pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonCenterTest {
	/**
	 * A fresh back end for each test; aFailedLogoutClosesItsProgressAndStays stops its server.
	 */
	@Rule
	public Backend backend = new Backend();

	@Before
	public void login() {
		loginAs1001();
	}

	/** The singleton as Login leaves it after driver 1001 logs in (user/info included). */
	static void loginAs1001() {
		// The name and car model set here are what PersonCenter shows unless the name is empty, as
		// in withoutACachedNameTheNameAndCarComeFromUserInfo.
		CurrentDriverInformation d = CurrentDriverInformation.getInstance();
		d.setDriverID(1001);
		d.setLoginName("13800000001");
		d.setLoginPassword("123456");
		d.setDeviceID("device");
		d.setDriverName("张伟");
		d.setMobile("13800000001");
		d.setAddDate("2016-03-01");
		d.setIssueDate("2016-03-05");
		d.setCarModelName("小面包车");
	}

	/** Uploads a width×2 picture as driver 1001's photo of that type. */
	static void upload(String type, int width) throws Exception {
		// Under native graphics the PNG is a real encoding, so its width survives upload and
		// download; the temp file is deleted only after the upload succeeds.
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(WebServiceClient.uploadImage(1001, type, file.getPath()).getSuccess());
		file.delete();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int width(Activity activity, int id) {
		ImageView view = activity.findViewById(id);
		// Returns 0 while the view holds no bitmap, so awaiting width 7 waits for the uploaded
		// photo.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	static String started(Activity activity) {
		// Takes the next started activity off the queue, so repeated calls read successive starts.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheDriverAndMonthThenOpensEachPage() throws Exception {
		upload("p4", 7);
		Activity pc = Robolectric.buildActivity(PersonCenter.class).setup().get();
		// Both the remaining money and the 7-pixel photo arrive asynchronously; the month's count
		// and income are checked after.
		Backend.await(() -> text(pc, R.id.tvPCRemainMoney).equals("520.5") && width(pc, R.id.ivPCPhoto) == 7);
		assertEquals("张伟", text(pc, R.id.tvPCDriverName));
		assertEquals("小面包车", text(pc, R.id.tvPCCarModel));
		assertEquals("1", text(pc, R.id.tvPCMonthOrderNum));
		assertEquals("68.5", text(pc, R.id.tvPCMonthIncome));

		ListView menus = pc.findViewById(R.id.lvPCMenus);
		Class<?>[] pages = {OrderCenter.class, TravelSetting.class, RedPacket.class, MessageCenter.class,
				HelpCenter.class, OfflineMapManage.class};
		// One menu row per page, each row starting its page in this order.
		assertEquals(pages.length, menus.getAdapter().getCount());
		for (int i = 0; i < pages.length; i++) {
			menus.performItemClick(null, i, i);
			assertEquals(pages[i].getName(), started(pc));
		}
		pc.findViewById(R.id.ivPCPhoto).performClick();
		assertEquals(PersonDetail.class.getName(), started(pc));
	}

	@Test
	public void withoutACachedNameTheNameAndCarComeFromUserInfo() {
		// With the cached name empty, the page fills the name and car from user/info, which
		// replaces the cached car model.
		CurrentDriverInformation.getInstance().setDriverName("");
		CurrentDriverInformation.getInstance().setCarModelName("金杯车");
		Activity pc = Robolectric.buildActivity(PersonCenter.class).setup().get();
		Backend.await(() -> text(pc, R.id.tvPCDriverName).equals("张伟"));
		assertEquals("小面包车", text(pc, R.id.tvPCCarModel));
	}

	@Test
	public void logoutAfterConfirmingReturnsToLogin() {
		Activity pc = Robolectric.buildActivity(PersonCenter.class).setup().get();
		pc.findViewById(R.id.btnPCLoginOff).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNDPositive).performClick();
		// The array lets the polling lambda keep the intent it found.
		Intent[] login = new Intent[1];
		Backend.await(() -> (login[0] = shadowOf(pc).getNextStartedActivity()) != null);
		assertEquals(Login.class.getName(), login[0].getComponent().getClassName());
		// Logging out starts Login with FLAG_ACTIVITY_CLEAR_TOP, resets the driver id to 0 and
		// sends user/logout.
		assertTrue((login[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(0, CurrentDriverInformation.getInstance().getDriverID());
		assertTrue(backend.server.log().contains("GET user/logout -> 成功"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedLogoutClosesItsProgressAndStays() {
		Activity pc = Robolectric.buildActivity(PersonCenter.class).setup().get();
		// With the server stopped, the logout call fails; the progress dialog must close, nothing
		// starts and the driver stays 1001.
		backend.server.stop();
		pc.findViewById(R.id.btnPCLoginOff).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNDPositive).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		Backend.await(() -> !progress.isShowing());
		assertNull(shadowOf(pc).getNextStartedActivity());
		assertEquals(1001, CurrentDriverInformation.getInstance().getDriverID());
	}

	@Test
	public void redPacketListsTheCoupons() {
		Activity rp = Robolectric.buildActivity(RedPacket.class).setup().get();
		ListView list = rp.findViewById(R.id.lvRPRedPackets);
		// The adapter is set only once the coupon list has arrived.
		Backend.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新司机奖励", text(row, R.id.tvRPITitle));
		assertEquals("有效期 2016-03-05至2016-12-31", text(row, R.id.tvRPIValidateTime));
		assertEquals("余额  ￥20.0", text(row, R.id.tvRPIRemainMoney));
	}

	@Test
	public void helpAndMessageCenterOpenWithTheirAppCompatTheme() {
		for (Class<? extends AppCompatActivity> page : java.util.List.of(HelpCenter.class, MessageCenter.class)) {
			// The support action bar is non-null only when the activity runs an AppCompat theme
			// that provides one.
			assertNotNull(Robolectric.buildActivity(page).setup().get().getSupportActionBar());
		}
	}
}
