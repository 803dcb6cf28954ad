/*
 * Exercises TravelSetting, which saves a date, time window and place for the driver to wait. Date
 * and times are set through dialogs. The place comes from TravelLocation, which is opened for
 * result and handed back through hand. That place is either typed, picked from the common places
 * list, or tapped in the address suggestions. submitAndList saves the form and opens the saved
 * list. The city is set on the shared CurrentLocation singleton before each test and cleared
 * after, so no test sees another's city.
 */
package com.garmevan.express.bondiexpressdriver;

import static com.garmevan.express.bondiexpressdriver.PersonCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garmevan.express.Backend;
import com.garmevan.express.bean.GetCommonUsePositionResponseMessage;
import com.garmevan.express.bean.POIResult;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.WebServiceClient;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Presetting where and when the driver waits, opened from PersonCenter's menu as driver 1001. */
@RunWith(RobolectricTestRunner.class)
public class TravelSettingTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void login() {
		PersonCenterTest.loginAs1001();
		CurrentLocation.getInstance().setCityName("北京"); // as LocationService leaves it
	}

	@After
	public void forget() {
		CurrentLocation.getInstance().setCityName(null);
	}

	/**
	 * The field shows the chosen time as HH:mm:ss; for example, 8 and 5 become 08:05:00.
	 */
	private static void pickTime(Activity ts, int field, int hour, int minute) {
		ts.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = dialog.findViewById(R.id.tpSTDTime);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.findViewById(R.id.btnSTDOK).performClick();
	}

	/** Opens TravelLocation from the location field, once its common places and cities are in. */
	private static Activity openLocation(Activity ts) {
		ts.findViewById(R.id.etTSLocation).performClick();
		Activity tl = Robolectric.buildActivity(TravelLocation.class, shadowOf(ts).getNextStartedActivityForResult().intent)
				.setup().get();
		ListView common = tl.findViewById(R.id.lvTLLocations);
		Spinner cities = tl.findViewById(R.id.spTLAddress);
		// Both lists load asynchronously; the server has two common places and two cities.
		Backend.await(() -> common.getAdapter() != null && cities.getAdapter() != null);
		assertEquals(2, common.getAdapter().getCount());
		assertEquals(2, cities.getAdapter().getCount());
		return tl;
	}

	/** Hands TravelLocation's result back to TravelSetting. */
	private static void hand(Activity tl, Activity ts) {
		assertTrue(tl.isFinishing());
		// TravelLocation was started for result with this intent, so it serves again as the
		// request key.
		shadowOf(ts).receiveResult(tl.getIntent(), shadowOf(tl).getResultCode(), shadowOf(tl).getResultIntent());
	}

	/** Types 北京 in TravelLocation's address and taps that row of the suggestions' dropdown. */
	private static void tapSuggestion(Activity tl, int row) {
		AutoCompleteTextView address = tl.findViewById(R.id.actvTLAddress);
		address.setText("北京");
		// Typing starts a suggestion lookup; four rows come back for this text.
		Backend.await(() -> address.getAdapter().getCount() == 4);
		address.showDropDown(); // the test's window has no focus, so it does not open by itself
		shadowOf(Looper.getMainLooper()).idle();
		// The dropdown is a popup window whose content view is the suggestion list.
		ListView list = (ListView) shadowOf(tl.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** Submits the form, then opens the list tab; returns its rows. */
	private static ListAdapter submitAndList(Activity ts) {
		ts.findViewById(R.id.btnTSSubmit).performClick();
		// A successful save clears the location field, which marks the end of the asynchronous
		// call.
		Backend.await(() -> text(ts, R.id.etTSLocation).isEmpty());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		ts.findViewById(R.id.btnTSSetLocationList).performClick();
		ListView list = ts.findViewById(R.id.lvTSLocations);
		Backend.await(() -> list.getAdapter() != null);
		// The tests read the place just saved at index 1.
		assertEquals(2, list.getAdapter().getCount());
		return list.getAdapter();
	}

	@Test
	public void savesATypedPlaceListsItAndDeletesIt() {
		Activity ts = Robolectric.buildActivity(TravelSetting.class).setup().get();
		ts.findViewById(R.id.etTSDate).performClick();
		// Confirming the date dialog unchanged keeps today's date, formatted yyyy-MM-dd.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSDDOK).performClick();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, text(ts, R.id.etTSDate));
		pickTime(ts, R.id.etTSStartTime, 8, 5);
		pickTime(ts, R.id.etTSEndTime, 18, 30);
		assertEquals("08:05:00", text(ts, R.id.etTSStartTime));

		Activity tl = openLocation(ts);
		AutoCompleteTextView address = tl.findViewById(R.id.actvTLAddress);
		// A partial text gets suggestions; the full name is then typed and confirmed with OK.
		address.setText("中关");
		Backend.await(() -> address.getAdapter().getCount() > 0);
		assertEquals("中关村", ((POIResult) address.getAdapter().getItem(0)).getKey());
		address.setText("中关村");
		tl.findViewById(R.id.tvTLOK).performClick();
		Backend.await(tl::isFinishing);
		hand(tl, ts);
		assertEquals("中关村", text(ts, R.id.etTSLocation));

		ListAdapter rows = submitAndList(ts);
		View mine = rows.getView(1, null, null);
		assertEquals("中关村", text(mine, R.id.tvTLIAddress));
		// The row shows the chosen date with the end time.
		assertEquals(today + " 18:30:00", text(mine, R.id.tvTLITime));
		mine.findViewById(R.id.btnTLIDelete).performClick();
		// Delete asks first; the positive button removes the place on the server and then from the
		// list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNDPositive).performClick();
		Backend.await(() -> rows.getCount() == 1);
		assertTrue(backend.server.log().contains("POST user/deleteposition -> 成功"));
	}

	@Test
	public void eachEmptyFieldIsToldInTurnThenACommonPlaceIsSaved() {
		Activity ts = Robolectric.buildActivity(TravelSetting.class).setup().get();
		String[] told = {"请输入日期", "请输入开始时间", "请输入结束时间", "请输入预设位置"};
		int[] fields = {R.id.etTSDate, R.id.etTSStartTime, R.id.etTSEndTime};
		// Each submit reports the first empty field, and that field is then filled; the place is
		// never filled, so the fourth toast names it.
		for (int i = 0; i < told.length; i++) {
			ts.findViewById(R.id.btnTSSubmit).performClick();
			assertEquals(told[i], ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				((TextView) ts.findViewById(fields[i])).setText(new String[] {"2016-06-03", "09:00:00", "17:00:00"}[i]);
			}
		}
		// None of the refused submits reached the server.
		assertTrue(backend.server.log().stream().noneMatch(line -> line.contains("saveposition")));

		Activity tl = openLocation(ts);
		((ListView) tl.findViewById(R.id.lvTLLocations)).performItemClick(null, 1, 1);
		hand(tl, ts);
		assertEquals("首都机场", text(ts, R.id.etTSLocation));
		assertEquals("首都机场", text(submitAndList(ts).getView(1, null, null), R.id.tvTLIAddress));
		// saved at that common place, not as a new one
		assertEquals(2, ((GetCommonUsePositionResponseMessage) WebServiceClient.getCommonUsePosition(1001)).getPoiPositions().size());
	}

	/** Once the screen is left, no fix is asked for any more. */
	@Test
	public void leavingStopsLocating() {
		// After destroy the clock moves on 5 s; an empty main-looper queue shows that no repeating
		// location request is left.
		Robolectric.buildActivity(TravelSetting.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void aTappedSuggestionComesBackUntilTheTextIsEdited() {
		Activity ts = Robolectric.buildActivity(TravelSetting.class).setup().get();
		Activity tl = openLocation(ts);
		// Row 1 for this text is 北京西站; the text is then edited, so OK must return the typed place.
		tapSuggestion(tl, 1);
		assertEquals("北京西站", text(tl, R.id.actvTLAddress));
		((TextView) tl.findViewById(R.id.actvTLAddress)).setText("中关村");
		tl.findViewById(R.id.tvTLOK).performClick();
		Backend.await(tl::isFinishing);
		hand(tl, ts);
		assertEquals("中关村", text(ts, R.id.etTSLocation));

		Activity again = openLocation(ts);
		// This time the suggestion is confirmed without editing.
		tapSuggestion(again, 1);
		again.findViewById(R.id.tvTLOK).performClick();
		Backend.await(again::isFinishing);
		// the suggestion itself, not a geocode of its text
		assertEquals("pl02", ((POIResult) shadowOf(again).getResultIntent().getSerializableExtra("InputPosition")).getUid());
	}
}
