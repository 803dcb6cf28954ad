/*
 * Tests the order center and the finished-order detail as driver 1001, logged in through
 * PersonCenterTest, against the Backend server. count reads a list's rows and gives -1 while no
 * adapter is set. tap clicks a row and returns its order's id. enabled reads a paging button's
 * state. serveLists replaces both order-list routes with one handler built from a function of the
 * request URI, so tests can make up pages of any size and record which pages were asked for.
 */
package com.garmevan.express.bondiexpressdriver;

import static com.garmevan.express.bondiexpressdriver.PersonCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garmevan.express.Backend;
import com.garmevan.express.bean.BriefOrderDetail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The driver's orders, opened from PersonCenter's menu as driver 1001. */
@RunWith(RobolectricTestRunner.class)
public class OrderCenterTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void login() {
		PersonCenterTest.loginAs1001();
	}

	private static int count(Activity activity, int list) {
		ListView view = activity.findViewById(list);
		// The -1 keeps "not loaded yet" apart from a loaded but empty list, so waits on a count of
		// 0 or more cannot pass early.
		return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
	}

	/** Taps the row; returns its order's id. */
	private static int tap(Activity activity, int list, int position) {
		ListView view = activity.findViewById(list);
		// The click is made with no view and with the position as the id. The item read after it
		// only supplies the order's id for the assertion.
		view.performItemClick(null, position, position);
		return ((BriefOrderDetail) view.getAdapter().getItem(position)).getId();
	}

	private static boolean enabled(Activity activity, int id) {
		return activity.findViewById(id).isEnabled();
	}

	@Test
	public void listsBothTabsAndOpensAnOrder() {
		Activity oc = Robolectric.buildActivity(OrderCenter.class).setup().get();
		// The unfinished tab is shown first. Its list fills on a worker thread, so the test waits
		// for the single order.
		Backend.await(() -> count(oc, R.id.lvSubscribeOrder) == 1);
		assertEquals(5001, tap(oc, R.id.lvSubscribeOrder, 0));
		Intent preview = shadowOf(oc).getNextStartedActivity();
		assertEquals(PreviewOrderDetail.class.getName(), preview.getComponent().getClassName());
		assertEquals(5001, preview.getIntExtra("ID", 0));

		oc.findViewById(R.id.btnOCFinishedOrderList).performClick();
		Backend.await(() -> count(oc, R.id.lvOCFinishedOrder) == 2);
		assertTrue(oc.findViewById(R.id.llOCFinishedOrder).isShown());
		// The finished tab's own request fills its list, and the total label counts that tab's
		// orders.
		assertEquals("共2个订单", text(oc, R.id.tvOCFOTotalPage));
		assertEquals(5003, tap(oc, R.id.lvOCFinishedOrder, 0));
		Intent finished = shadowOf(oc).getNextStartedActivity();
		assertEquals(FinishedOrderDetail.class.getName(), finished.getComponent().getClassName());

		// The detail screen is started from the very intent OrderCenter produced, so the id the
		// detail loads is the one passed by the tap.
		Activity detail = Robolectric.buildActivity(FinishedOrderDetail.class, finished).setup().get();
		Backend.await(() -> count(detail, R.id.lvFODAddresses) == 2);
		assertEquals("68.50元", text(detail, R.id.tvFODPrice));
		assertEquals("2016-05-28 14:20:00", text(detail, R.id.tvFODOrderTime));
		assertEquals("余额支付", text(detail, R.id.tvFODPayType));
		assertEquals("无", text(detail, R.id.tvFODRemark));
	}

	/** Answers both order lists (unfinished: listdata2) with the body that answer gives for the request. */
	private void serveLists(java.util.function.Function<java.net.URI, String> answer) {
		com.sun.net.httpserver.HttpHandler lists = ex -> {
			// The body is sent as UTF-8 with its exact byte length, because that length is what
			// sendResponseHeaders announces.
			byte[] body = answer.apply(ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		};
		backend.server.route("/wx/api/order/listdata", lists);
		// Both paths share this handler; the function tells them apart by the request's path.
		backend.server.route("/wx/api/order/listdata2", lists);
	}

	@Test
	public void pagesOfTwentyStopAtTheTotal() {
		// 21 unfinished orders (a last page of one) and 40 finished (a full last page)
		List<String> asked = new ArrayList<>();
		serveLists(uri -> {
			// Only the unfinished list's path, listdata2, ends in "2".
			boolean unfinished = uri.getPath().endsWith("2");
			// The page number is pulled from the query by regex. A query without page= would leave
			// the whole query unchanged, and parseInt would then throw.
			int page = Integer.parseInt(uri.getQuery().replaceAll(".*page=(\\d+).*", "$1"));
			int total = unfinished ? 21 : 40;
			asked.add((unfinished ? "unfinished " : "finished ") + page);
			try {
				JSONArray orders = new JSONArray();
				// Builds rows (page-1)*20 up to min(total, page*20), with ids from 6000. Page 2 of
				// 21 gives the single id 6020; page 2 of 40 gives ids 6020 to 6039.
				for (int i = (page - 1) * 20; i < Math.min(total, page * 20); i++) {
					orders.put(new JSONObject().put("id", 6000 + i).put("datestart", "").put("startarea", "")
							.put("endarea", "").put("statusname", "").put("confirmprice", 1).put("lastdistance", 1));
				}
				return new JSONObject().put("success", true).put("message", "").put("total", total)
						.put("orders", orders).toString();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		Activity oc = Robolectric.buildActivity(OrderCenter.class).setup().get();
		Backend.await(() -> count(oc, R.id.lvSubscribeOrder) == 20);
		assertFalse(enabled(oc, R.id.ivOCSOPreviousPage));
		assertTrue(enabled(oc, R.id.ivOCSOFONextPage));
		oc.findViewById(R.id.ivOCSOFONextPage).performClick();
		Backend.await(() -> count(oc, R.id.lvSubscribeOrder) == 1);
		assertEquals("第2页", text(oc, R.id.tvOCSOCurrentPage));
		assertTrue(enabled(oc, R.id.ivOCSOPreviousPage));
		// On the last page, next is disabled. For 21 orders, page 2 holds one row and there is no
		// page 3.
		assertFalse(enabled(oc, R.id.ivOCSOFONextPage));
		oc.findViewById(R.id.ivOCSOPreviousPage).performClick();
		Backend.await(() -> count(oc, R.id.lvSubscribeOrder) == 20);
		assertFalse(enabled(oc, R.id.ivOCSOPreviousPage));

		oc.findViewById(R.id.btnOCFinishedOrderList).performClick();
		Backend.await(() -> count(oc, R.id.lvOCFinishedOrder) == 20);
		assertTrue(enabled(oc, R.id.ivOCFONextPage));
		oc.findViewById(R.id.ivOCFONextPage).performClick();
		Backend.await(() -> text(oc, R.id.tvOCFOCurrentPage).equals("第2页"));
		assertEquals(6020, tap(oc, R.id.lvOCFinishedOrder, 0));
		assertTrue(enabled(oc, R.id.ivOCFOPreviousPage));
		assertFalse(enabled(oc, R.id.ivOCFONextPage));
		// Going back re-requests page 1 instead of reusing it, which is why "unfinished 1" appears
		// twice.
		assertEquals(List.of("unfinished 1", "unfinished 2", "unfinished 1", "finished 1", "finished 2"), asked);
	}

	@Test
	public void aFailedPageKeepsTheShownPage() {
		List<String> asked = new ArrayList<>();
		serveLists(uri -> {
			String page = uri.getQuery().replaceAll(".*page=(\\d+).*", "$1");
			asked.add(uri.getPath().replaceAll(".*/", "") + " " + page);
			// Page 1 succeeds with a total of 40 but no rows, so next is enabled. Every other page
			// answers with a failure.
			return page.equals("1") ? "{\"success\":true,\"message\":\"\",\"total\":40,\"orders\":[]}"
					: "{\"success\":false,\"message\":\"忙\"}";
		});

		Activity oc = Robolectric.buildActivity(OrderCenter.class).setup().get();
		// The presses are: next, next, the finished tab, next, next.
		for (int press : new int[] {R.id.ivOCSOFONextPage, R.id.ivOCSOFONextPage, R.id.btnOCFinishedOrderList,
				R.id.ivOCFONextPage, R.id.ivOCFONextPage}) {
			// Each press waits for the latest dialog to close and the button to be enabled, so no
			// press lands while a request is still running.
			Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing() && enabled(oc, press));
			oc.findViewById(press).performClick();
		}
		// Six requests in all: each tab's first page, then two asks for page 2 per tab, because
		// the failure left page 1 shown.
		Backend.await(() -> asked.size() == 6 && !ShadowDialog.getLatestDialog().isShowing());
		// a failed page leaves the page shown, so next asks for the same page again
		assertEquals(List.of("listdata2 1", "listdata2 2", "listdata2 2", "listdata 1", "listdata 2", "listdata 2"), asked);
	}

	@Test
	public void aDetailAnsweredAfterTheScreenClosesIsDropped() throws Exception {
		// The detail route is set to answer with a failure, and the screen is destroyed right
		// after create.
		OrderFlowTest.reply(backend, "/wx/api/order/view", 300, "{\"success\":false,\"message\":\"迟到\"}");
		Robolectric.buildActivity(FinishedOrderDetail.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				FinishedOrderDetail.class).putExtra("ID", 5003)).create().destroy();
		// The sleep gives the answer time to arrive, and idling then runs whatever it posted. No
		// toast means that answer was dropped for the destroyed screen.
		Thread.sleep(800);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}
}
