/*
 * Drives the driver app's order screens under Robolectric, one test per stage, against the back
 * end started by the Backend rule. Before each test the driver DRIVER is logged in with fixed
 * prices, and endOrder resets the shared order state after it. Pushes are broadcast as the push
 * SDK's received-message intent, and the main looper is idled so receivers run at once. Screens
 * started in reaction are taken from the shadow's queue with started, which also checks their
 * class. Results are read from view text, the speech log, the back end's request log and, through
 * reflection, WaitingCustomer's private fields and handler.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.tts.client.SpeechSynthesizer;
import com.garmevan.express.Backend;
import com.garmevan.express.bean.LoginResponseMessage;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.client.CurrentDeviceInformation;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentDriverPrices;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.CurrentOrder;
import com.garmevan.express.client.CurrentUnHandleOrders;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.WaitingTimeDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** An order from its push to its invoice, through the app's screens and the back end's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
	/**
	 * Order and driver ids used throughout; logIn makes DRIVER the current driver, so type-3
	 * pushes naming it are assignments to this device.
	 */
	private static final int ORDER = 5002, DRIVER = 1004;
	/** WaitingCustomer's messages: a minute of waiting, 15 s of driving. */
	private static final int TIMING = 0x02, SHOW_RUNINFO = 0x07;
	/** Order 5002 as a scheduled order (neednow 0), for the back end's order/view. */
	private static final String SCHEDULED = "{\"success\":true,\"message\":\"ok\",\"order\":{\"id\":5002,"
			+ "\"datecreated\":\"2016-06-01 10:00:00\",\"price0\":75,\"price\":0,\"statusname\":\"x\",\"paymodel\":2,"
			+ "\"datestart\":\"2016-06-02 10:30:00\",\"neednow\":0,\"needcarry\":false,\"backorder\":true,"
			+ "\"backmoney\":false,\"moneyamount\":\"0\",\"customerremark\":\"\"},\"paths\":["
			+ "{\"id\":4,\"orderindex\":1,\"address\":\"a\",\"formattedaddress\":\"a\",\"longitude\":116.417,"
			+ "\"latitude\":39.915,\"linkname\":\"w\",\"phone\":\"1\"},{\"id\":5,\"orderindex\":2,\"address\":\"b\","
			+ "\"formattedaddress\":\"b\",\"longitude\":116.481,\"latitude\":39.996,\"linkname\":\"z\",\"phone\":\"2\"}]}";

	/**
	 * A new Backend for each test; its server's request log backs logged, and reply replaces its
	 * answer for a single path.
	 */
	@Rule
	public Backend backend = new Backend();
	private LoginResponseMessage login;

	@Before
	public void logIn() {
		SpeechSynthesizer.getInstance().stop();
		// The login response is kept for the LoginInfo extra that listening passes to
		// WaitingOrder; the driver id is then set to DRIVER directly.
		login = (LoginResponseMessage) WebServiceClient.userLogin("13800000004", "222222", "device");
		CurrentDriverInformation.getInstance().setDriverID(DRIVER);
		CurrentLocation.getInstance().setLatitude(39.9087);
		CurrentLocation.getInstance().setLongitude(116.3975);
		// Fixed fare values the expected amounts below are checked against: start price 40 with
		// start km 5, exceed price 3 per unit of 1, free wait 20, wait price 1 per unit of 5.
		CurrentDriverPrices prices = CurrentDriverPrices.getInstance();
		prices.setStartPrice(40);
		prices.setStartKM(5);
		prices.setExceedPrice(3);
		prices.setPriceUnit(1);
		prices.setFreeWaitTime(20);
		prices.setWaitPrice(1);
		prices.setWaitUnit(5);
	}

	@After
	public void endOrder() {
		// The singletons outlive each test, so the current order, the queued unhandled orders and
		// the server clock offset are cleared here.
		CurrentOrder.getInstance().finishOrder();
		CurrentUnHandleOrders.getInstance().getUnHandleOrders().clear();
		CurrentDeviceInformation.getInstance().setSecondsDiffServerTime(0);
	}

	/** Delivers a push as the push service does; type 3's driver and execute time vary. */
	static void push(int type, int order, int driver, String executeTime) {
		// MessageType selects the kind of push (1 to 5 in these tests); Message carries the order
		// id, addresses, pick-up coordinates, times, DriverID and the expected price 75.
		String message = "{\"MessageType\":" + type + ",\"Message\":{\"ID\":" + order + ",\"StartAddress\":\"王府井\","
				+ "\"EndAddress\":\"望京\",\"Latitude\":39.915,\"Longitude\":116.417,\"RegTime\":\"2016-06-01 10:00:00\","
				+ "\"ExecuteTime\":\"" + executeTime + "\",\"DriverID\":" + driver + ",\"CarType\":1,\"Distance\":1.5,"
				+ "\"Expectprice\":75}}";
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		// Receivers registered by the app only run when the main looper does, so idling here has
		// each push handled before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent intent(Class<?> screen) {
		// Every screen opened through this helper concerns order ORDER, passed in the ID extra.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ID", ORDER);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// on screen with its loads under way.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private Activity listening(Intent intent) {
		// The helper returns only once the title shows the listening text, so later pushes reach a
		// screen that is listening.
		Activity home = open(WaitingOrder.class, intent.putExtra("LoginInfo", login));
		Backend.await(() -> text(home, R.id.tvWOTitle).equals("正在听单"));
		return home;
	}

	private static Intent started(Activity from, Class<?> screen) {
		// Starts made from background callbacks appear later, so the queue is polled;
		// getNextStartedActivity then removes the intent, so two calls see two successive starts.
		Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the NotifyDialog on top. */
	private static void confirm() {
		// Relies on the confirmation being the most recently shown dialog; the idle runs whatever
		// its positive button posts.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNDPositive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean spoke(String utterance) {
		// Scans Robolectric's captured log for tag SpeechSynthesizer; the closing bracket keeps a
		// check for "1" from matching "11".
		return ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.startsWith("speak [" + utterance + "]"));
	}

	private boolean logged(String line) {
		// True when the back end's log holds this exact line, for example "POST order/arrive ->
		// 成功".
		return backend.server.log().contains(line);
	}

	private static OrderDetail loadedOrderDetail(ActivityController<OrderDetail> controller) {
		OrderDetail screen = controller.setup().get();
		// Waiting for the price label of 75 ensures later steps act on a screen whose order has
		// been loaded.
		Backend.await(() -> text(screen, R.id.tvODPrice).equals("约75.00元"));
		return screen;
	}

	/** Has the back end answer this path with the body, after the delay in ms (other calls go on meanwhile). */
	static void reply(Backend backend, String path, long delay, String body) {
		// The handler returns at once and answers from its own thread after the delay, so the
		// server keeps serving other calls and this reply can arrive after theirs.
		backend.server.route(path, exchange -> new Thread(() -> {
			try {
				Thread.sleep(delay);
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				// The content length is the UTF-8 byte count, not the character count, since the
				// bodies hold Chinese text.
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start());
	}

	/** What WaitingCustomer's timer thread posts once its minute or its 15 s are up. */
	private static void tick(Activity screen, int what) throws Exception {
		// The message goes straight to the screen's private handler rather than waiting for its
		// timer thread; the idle lets the handler update the views before the test reads them.
		Field handler = WaitingCustomer.class.getDeclaredField("handler");
		handler.setAccessible(true);
		((Handler) handler.get(screen)).sendEmptyMessage(what);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void realTimeOrderIsReadThenCountsDownAndRefusalGoesBack() {
		// With IsStartLinister set, the home screen listens, and a type-1 push makes it start
		// OrderDetail.
		Activity home = listening(new Intent(RuntimeEnvironment.getApplication(), WaitingOrder.class)
				.putExtra("IsStartLinister", true));
		push(1, ORDER, 0, "2016-06-01 10:30:00");
		OrderDetail screen = loadedOrderDetail(Robolectric.buildActivity(OrderDetail.class, started(home, OrderDetail.class)));
		assertTrue(logged("GET order/view -> 成功"));
		// The real-time offer is announced by both of these utterances.
		assertTrue(spoke("0") && spoke("11"));
		// The accept button shows a single-digit countdown in parentheses.
		Backend.await(() -> text(screen, R.id.btnODReceiveOrder).matches("接单（[0-9]）"));

		// Refusing finishes the offer and reports it with user/refuseorder.
		click(screen, R.id.btnODNotReceiveOrder);
		Backend.await(screen::isFinishing);
		assertTrue(logged("POST user/refuseorder -> 成功"));
	}

	@Test
	public void acceptedOrderAssignedToThisDriverOpensTheWayToTheCustomer() {
		OrderDetail screen = loadedOrderDetail(Robolectric.buildActivity(OrderDetail.class, intent(OrderDetail.class)));
		click(screen, R.id.btnODReceiveOrder);
		// Accepting shows a WaitingTimeDialog, and the button switches to its waiting text once
		// acceptorder has been sent.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof WaitingTimeDialog && waiting.isShowing());
		Backend.await(() -> text(screen, R.id.btnODReceiveOrder).equals("等候指派"));
		assertTrue(logged("POST user/acceptorder -> 成功"));

		// A type-3 push for this order naming this driver opens ArriveCustomerOrigin with the
		// order id, closes the dialog and finishes the offer.
		push(3, ORDER, DRIVER, "");
		assertEquals(ORDER, started(screen, ArriveCustomerOrigin.class).getIntExtra("ID", 0));
		assertFalse(waiting.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void assignmentToAnotherDriverGoesBackAndOneWithoutADriverIsIgnored() {
		OrderDetail screen = loadedOrderDetail(Robolectric.buildActivity(OrderDetail.class, intent(OrderDetail.class)));
		// Type-3 pushes with driver 0, or for another order, must leave the offer open.
		push(3, ORDER, 0, "");
		push(3, 5001, 1002, "");
		assertFalse(screen.isFinishing());

		// Assigning this order to driver 1002 closes the offer, speaks "15" and starts nothing.
		push(3, ORDER, 1002, "");
		Backend.await(screen::isFinishing);
		assertTrue(spoke("15"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void arriveCustomerOriginRoutesDialsArrivesAndCancels() {
		ArriveCustomerOrigin screen = open(ArriveCustomerOrigin.class, intent(ArriveCustomerOrigin.class));
		MapView map = screen.findViewById(R.id.mvACOBaidu);
		// The route overlay appears once the order loads; its first point is the current location
		// set in logIn, its second the pick-up longitude 116.417.
		Backend.await(() -> !map.getMap().getOverlays().isEmpty());
		assertEquals("王府井", text(screen, R.id.tvACOStartAddress));
		PolylineOptions route = (PolylineOptions) map.getMap().getOverlays().get(0);
		assertEquals(116.3975, route.getPoints().get(0).longitude, 0);
		assertEquals(116.417, route.getPoints().get(1).longitude, 0);

		// Calling asks for confirmation, then hands the number to the dialer with ACTION_DIAL
		// rather than calling directly.
		click(screen, R.id.ibtnACOCall);
		confirm();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000004", dial.getDataString());

		click(screen, R.id.btnACOArrive); // refused: the order is not accepted yet
		// The refused arrive call ends with the latest dialog closed; only then is the order
		// accepted through the client, so the next tap succeeds.
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		WebServiceClient.acceptOrder(DRIVER, ORDER);
		click(screen, R.id.btnACOArrive);
		// Arrival opens WaitingCustomer with both the id and the loaded order detail.
		Intent waiting = started(screen, WaitingCustomer.class);
		assertEquals(ORDER, waiting.getIntExtra("ID", 0));
		assertEquals(ORDER, ((OrderDetailResponseMessage) waiting.getSerializableExtra("OrderDetail")).getId());
		assertTrue(logged("POST order/arrive -> 成功"));

		click(screen, R.id.tvACOCancelOrder);
		confirm();
		// CancelOrder is opened from the started intent and the second reason chosen; cancelling
		// returns to a WaitingOrder that must reach listening.
		Activity cancel = open(CancelOrder.class, started(screen, CancelOrder.class));
		((RadioButton) ((RadioGroup) cancel.findViewById(R.id.rgCOReason)).getChildAt(1)).performClick();
		click(cancel, R.id.btnCOCancelOrder);
		listening(started(cancel, WaitingOrder.class));
		assertTrue(logged("POST order/cancel -> 成功"));
	}

	@Test
	public void waitingCustomerWaitsServesVisitsAStopAndFinishes() throws Exception {
		// The order is moved to the arrived state through the client, and its detail goes in the
		// OrderDetail extra.
		WebServiceClient.acceptOrder(DRIVER, ORDER);
		WebServiceClient.arriveStartAddress(DRIVER, ORDER, 116.417, 39.915);
		Intent intent = intent(WaitingCustomer.class).putExtra("IsReExecute", false)
				.putExtra("OrderDetail", WebServiceClient.getOrderDetail(ORDER));
		WaitingCustomer screen = open(WaitingCustomer.class, intent);

		// Each btnWCProcess tap plus confirmation moves the order one step: waiting, then serving,
		// then the invoice.
		click(screen, R.id.btnWCProcess);
		confirm();
		Backend.await(() -> text(screen, R.id.tvWCTitle).equals("正在等待"));
		// Set to 29 minutes through reflection and shown by one TIMING message; 9 minutes beyond
		// the 20 free ones, at 1 per 5-minute unit, is expected as 2.0.
		Field minutes = WaitingCustomer.class.getDeclaredField("waitingCostTime");
		minutes.setAccessible(true);
		minutes.setInt(screen, 29);
		tick(screen, TIMING);
		assertEquals("29", text(screen, R.id.tvWCWaitTime));
		assertEquals("2.0", text(screen, R.id.tvWCPayMoney));

		click(screen, R.id.btnWCProcess);
		confirm();
		Backend.await(() -> text(screen, R.id.tvWCTitle).equals("正在服务"));
		// The two points are 0.07 degrees of longitude apart at latitude 39.90, about 6 km; after
		// SHOW_RUNINFO the wait-time label shows the run distance 5.97 and the fee label 43.0.
		CurrentOrder.getInstance().recordOrderPath(39.90, 116.40);
		CurrentOrder.getInstance().recordOrderPath(39.90, 116.47);
		tick(screen, SHOW_RUNINFO);
		assertEquals("5.97", text(screen, R.id.tvWCWaitTime));
		assertEquals("43.0", text(screen, R.id.tvWCPayMoney));

		// Row 1 is the first stop after the pick-up; arriving there finishes NavigationTask with
		// result code 2 and sends path/finish.
		shadowOf((ListView) screen.findViewById(R.id.lvWCAddresses)).performItemClick(1);
		ActivityController<NavigationTask> navigation = Robolectric.buildActivity(NavigationTask.class,
				started(screen, NavigationTask.class)).setup();
		Activity stop = navigation.get();
		click(stop, R.id.btnNTArrive);
		Backend.await(stop::isFinishing);
		assertEquals(2, shadowOf(stop).getResultCode());
		assertTrue(logged("POST path/finish -> 成功"));
		// The navigation map keeps its overlays until the activity is destroyed, and destroying it
		// clears them.
		MapView map = stop.findViewById(R.id.mvNTMap);
		assertFalse(map.getMap().getOverlays().isEmpty());
		navigation.destroy();
		assertTrue(map.getMap().getOverlays().isEmpty());

		click(screen, R.id.btnWCProcess);
		confirm();
		assertEquals(ORDER, started(screen, ExpressInvoice.class).getIntExtra("ID", 0));
		// Read through reflection because currentState is private.
		Field state = WaitingCustomer.class.getDeclaredField("currentState");
		state.setAccessible(true);
		assertEquals(3, state.getInt(screen)); // the run loop ends
	}

	@Test
	public void waitingCustomerShowsTheStopsWhenPricesComeFirstOrFail() {
		// order/view answers 500 ms late, so other calls finish first; the stops list must still
		// fill with SCHEDULED's two paths.
		reply(backend, "/wx/api/order/view", 500, SCHEDULED);
		CurrentDriverPrices.getInstance().setPriceUnit(0);
		ListView stops = open(WaitingCustomer.class, intent(WaitingCustomer.class)).findViewById(R.id.lvWCAddresses);
		Backend.await(() -> stops.getCount() == 2);

		// Second case: the city price call fails and the order detail comes in the extra; both
		// stops must still be listed.
		reply(backend, "/wx/api/city/price", 0, "{\"success\":false,\"message\":\"无价格\"}");
		CurrentDriverPrices.getInstance().setPriceUnit(0);
		ListView passed = open(WaitingCustomer.class, intent(WaitingCustomer.class)
				.putExtra("OrderDetail", WebServiceClient.getOrderDetail(ORDER))).findViewById(R.id.lvWCAddresses);
		Backend.await(() -> passed.getCount() == 2);
	}

	@Test
	public void aFinishedStopIsRefusedAndAnUnfinishedOneStillOpens() {
		// 5001 of driver 1001 is in service, with two stops after its pick-up; Login resumes it so.
		LoginResponseMessage resumed = (LoginResponseMessage) WebServiceClient.userLogin("13800000001", "123456", "device");
		// Set by hand because logIn made DRIVER the current driver.
		CurrentDriverInformation.getInstance().setDriverID(1001);
		WaitingCustomer screen = open(WaitingCustomer.class, new Intent(RuntimeEnvironment.getApplication(), WaitingCustomer.class)
				.putExtra("ID", 5001).putExtra("IsReExecute", true).putExtra("LoginInfo", resumed)
				.putExtra("OrderDetail", WebServiceClient.getOrderDetail(5001)));
		Backend.await(() -> text(screen, R.id.tvWCTitle).equals("正在服务"));
		ListView stops = screen.findViewById(R.id.lvWCAddresses);
		shadowOf(stops).performItemClick(1);
		Intent first = started(screen, NavigationTask.class);
		Activity stop = open(NavigationTask.class, first);
		click(stop, R.id.btnNTArrive);
		Backend.await(stop::isFinishing);
		// Robolectric does not return NavigationTask's result on its own, so it is delivered to
		// WaitingCustomer here, marking stop 1 as done.
		shadowOf(screen).receiveResult(first, shadowOf(stop).getResultCode(), null);

		// The finished stop is refused with a toast and starts nothing, while stop 2 still opens.
		shadowOf(stops).performItemClick(1);
		assertEquals("已执行完成本路径，不能再次执行！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		shadowOf(stops).performItemClick(2);
		started(screen, NavigationTask.class);
	}

	@Test
	public void invoiceAddsTheFeesAndFinishingGoesBackToListening() {
		WebServiceClient.acceptOrder(DRIVER, ORDER);
		WebServiceClient.arriveStartAddress(DRIVER, ORDER, 116.417, 39.915);
		WebServiceClient.startService(DRIVER, ORDER);
		CurrentOrder order = CurrentOrder.getInstance();
		order.setCurrentOrderDetailResponseMessage((OrderDetailResponseMessage) WebServiceClient.getOrderDetail(ORDER));
		// Waiting 29 minutes and running 7.5 km give start 40.0, wait 2.0 and exceed 9.0 (2.5 km
		// past the 5 km start at 3 per unit), a total of 51.0.
		order.setWaitTime(29);
		order.setRunDistance(7.5);
		Activity screen = open(ExpressInvoice.class, intent(ExpressInvoice.class));
		assertEquals("40.0元", text(screen, R.id.tvEIStartPay));
		assertEquals("2.0元", text(screen, R.id.tvEIWaitPay));
		assertEquals("9.0元", text(screen, R.id.tvEIExceedPay));
		assertEquals("51.0", text(screen, R.id.tvEITotalMomey));

		// Finishing sends order/finish, clears the current order and returns to WaitingOrder,
		// which must reach listening.
		click(screen, R.id.btnEIStartListenOrder);
		Intent home = started(screen, WaitingOrder.class);
		assertTrue(logged("POST order/finish -> 成功"));
		assertNull(order.getCurrentOrderDetailResponseMessage());
		listening(home);
	}

	@Test
	public void aFailedPriceFetchKeepsTheInvoiceFromFinishing() {
		// With the city price call answered as failed, pressing finish after the dialog closes
		// must never send order/finish.
		reply(backend, "/wx/api/city/price", 0, "{\"success\":false,\"message\":\"无价格\"}");
		CurrentOrder.getInstance().setCurrentOrderDetailResponseMessage(
				(OrderDetailResponseMessage) WebServiceClient.getOrderDetail(ORDER));
		CurrentDriverPrices.getInstance().setWaitPrice(0);
		Activity screen = open(ExpressInvoice.class, intent(ExpressInvoice.class));
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(screen, R.id.btnEIStartListenOrder);
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(backend.server.log().toString().contains("order/finish"));
	}

	@Test
	public void secondsTickersStopWhenTheirScreensAreDestroyed() {
		// WaitingOrder, OrderDetail and WaitingCustomer each show an update-time label; after
		// destroy, the label must not change again.
		ActivityController<?>[] screens = {Robolectric.buildActivity(WaitingOrder.class).setup(),
				Robolectric.buildActivity(OrderDetail.class, intent(OrderDetail.class)).setup(),
				Robolectric.buildActivity(WaitingCustomer.class, intent(WaitingCustomer.class)
						.putExtra("OrderDetail", WebServiceClient.getOrderDetail(ORDER))).setup()};
		int[] labels = {R.id.tvWOUpdateTime, R.id.tvUpdateTime, R.id.tvUpdateTime};
		for (int i = 0; i < screens.length; i++) {
			TextView age = ((Activity) screens[i].get()).findViewById(labels[i]);
			screens[i].destroy();
			String shown = age.getText().toString();
			// idleFor advances the main looper's clock and runs what falls due, so a ticker still
			// posting would change the text.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(shown, age.getText().toString());
		}
	}

	@Test
	public void cancelPushSpeaksAndGoesBack() {
		ActivityController<OrderDetail> detail = Robolectric.buildActivity(OrderDetail.class, intent(OrderDetail.class));
		OrderDetail offered = loadedOrderDetail(detail);
		// A cancel push for another order leaves the offer open, while one for ORDER finishes it;
		// the same push then closes ArriveCustomerOrigin (back to listening, speaking "20") and
		// PreviewOrderDetail.
		push(5, 5001, 0, "");
		assertFalse(offered.isFinishing());
		push(5, ORDER, 0, "");
		Backend.await(offered::isFinishing);
		detail.destroy();

		ArriveCustomerOrigin screen = open(ArriveCustomerOrigin.class, intent(ArriveCustomerOrigin.class));
		Backend.await(() -> text(screen, R.id.tvACOStartAddress).equals("王府井"));
		push(5, ORDER, 0, "");
		assertTrue(started(screen, WaitingOrder.class).getBooleanExtra("IsStartLinister", false));
		assertTrue(spoke("20") && screen.isFinishing());

		Activity preview = open(PreviewOrderDetail.class, intent(PreviewOrderDetail.class));
		Backend.await(() -> text(preview, R.id.tvPODPrice).equals("约75.00元"));
		push(5, ORDER, 0, "");
		Backend.await(preview::isFinishing);
	}

	@Test
	public void scheduledOrderAndItsReminderOpenTheirScreens() {
		ActivityController<WaitingOrder> controller = Robolectric.buildActivity(WaitingOrder.class,
				new Intent(RuntimeEnvironment.getApplication(), WaitingOrder.class).putExtra("IsStartLinister", true));
		Activity home = controller.setup().get();
		Backend.await(() -> text(home, R.id.tvWOTitle).equals("正在听单"));
		// A type-2 push opens OrderDetail. After a pause and resume, a type-4 push opens
		// PreviewOrderDetail, whose start button leads to ArriveCustomerOrigin.
		push(2, ORDER, 0, "2016-06-02 10:30:00");
		assertEquals(ORDER, started(home, OrderDetail.class).getIntExtra("ID", 0));

		controller.pause().resume();
		push(4, ORDER, 0, "2016-06-02 10:30:00");
		Activity preview = open(PreviewOrderDetail.class, started(home, PreviewOrderDetail.class));
		Backend.await(() -> text(preview, R.id.tvPODPrice).equals("约75.00元"));
		click(preview, R.id.btnPODStart);
		assertEquals(ORDER, started(preview, ArriveCustomerOrigin.class).getIntExtra("ID", 0));
	}

	@Test
	public void scheduledPushesReachTheScreensOfAnOrderInProgress() {
		OrderDetailResponseMessage detail = (OrderDetailResponseMessage) WebServiceClient.getOrderDetail(ORDER);
		CurrentOrder.getInstance().setCurrentOrderDetailResponseMessage(detail);
		// Three screens of an order in progress. For another order 5003, each must start
		// OrderDetail on a type-2 push and PreviewOrderDetail on a type-4 push.
		Activity[] screens = {open(ArriveCustomerOrigin.class, intent(ArriveCustomerOrigin.class)),
				open(WaitingCustomer.class, intent(WaitingCustomer.class).putExtra("OrderDetail", detail)),
				open(ExpressInvoice.class, intent(ExpressInvoice.class))};
		for (Class<?> opened : new Class<?>[] {OrderDetail.class, PreviewOrderDetail.class}) {
			push(opened == OrderDetail.class ? 2 : 4, 5003, 0, "2016-06-02 10:30:00");
			for (Activity screen : screens) {
				assertEquals(5003, started(screen, opened).getIntExtra("ID", 0));
			}
			// One start per push: once its start has been taken, the first screen's queue is
			// empty.
			assertNull(shadowOf(screens[0]).getNextStartedActivity());
		}
	}

	@Test
	public void assignedScheduledOrderGoesNowAsksOrWaitsByItsStartTime() {
		// order/view answers SCHEDULED, so the pushed order is a scheduled one.
		reply(backend, "/wx/api/order/view", 0, SCHEDULED);
		// The device runs an hour ahead of the server; start times are the server's.
		CurrentDeviceInformation.getInstance().setSecondsDiffServerTime(3600);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Server time is the device clock less the 3600 s offset; start times 30, 90 and 180
		// minutes ahead are formatted in server terms.
		long serverNow = System.currentTimeMillis() - 3600_000L;
		OrderDetail[] screens = new OrderDetail[3];
		for (int i = 0; i < 3; i++) {
			ActivityController<OrderDetail> controller = Robolectric.buildActivity(OrderDetail.class, intent(OrderDetail.class));
			screens[i] = loadedOrderDetail(controller);
			push(3, ORDER, DRIVER, format.format(new Date(serverNow + new long[] {30, 90, 180}[i] * 60_000L)));
			// At 30 minutes ahead the screen goes straight to ArriveCustomerOrigin. At 90 it
			// speaks "13" and asks before going. At 180 it speaks "14" and closes the offer
			// without starting anything.
			if (i == 0) {
				started(screens[i], ArriveCustomerOrigin.class);
			} else if (i == 1) {
				assertTrue(spoke("13"));
				confirm();
				started(screens[i], ArriveCustomerOrigin.class);
			} else {
				Backend.await(screens[i]::isFinishing);
				assertTrue(spoke("14"));
				assertNull(shadowOf(screens[i]).getNextStartedActivity());
			}
			controller.destroy();
		}
	}
}
