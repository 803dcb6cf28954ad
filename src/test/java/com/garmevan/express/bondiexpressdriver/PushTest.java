/*
 * Hands GarmevanPushReceiver JPush custom-message intents and checks the app broadcasts it sends
 * and the shared CurrentUnHandleOrders list. receive clears Robolectric's recorded broadcasts
 * before each call, so the list it returns holds only that message's broadcasts. The pending list
 * belongs to a singleton, so clearPending empties it after every test.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.garmevan.express.client.CurrentUnHandleOrders;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GarmevanPushReceiver's reading of a custom message into a broadcast for the screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * A complete order; the malformed cases below derive from it by dropping Distance or making ID
	 * a string.
	 */
	private static final String ORDER = "{\"ID\":5002,\"StartAddress\":\"王府井\",\"EndAddress\":\"望京\",\"Latitude\":39.915,"
			+ "\"Longitude\":116.417,\"RegTime\":\"2016-06-01 10:00:00\",\"ExecuteTime\":\"2016-06-01 10:30:00\","
			+ "\"DriverID\":1004,\"CarType\":1,\"Distance\":1.5,\"Expectprice\":75.5}";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read after each message to follow how the receiver adds and removes the pending order.
	 */
	private final List<?> pending = CurrentUnHandleOrders.getInstance().getUnHandleOrders();

	@After
	public void clearPending() {
		pending.clear();
	}

	private List<Intent> receive(String message) {
		shadowOf(app).clearBroadcastIntents();
		new GarmevanPushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void eachTypeBroadcastsItsActionAndKeepsThePendingOrders() {
		String[] actions = {"getrealtimeorder", "getyuyueorder", "assignedoder", "yuyueorderremind", "cancelorder"};
		// For the one order 5002 in turn: type 1 adds it (1), type 2 adds it again (2), type 3
		// drops one (1), type 4 leaves it (1), type 5 drops the last (0).
		int[] pendingAfter = {1, 2, 1, 1, 0};
		for (int type = 1; type <= 5; type++) {
			List<Intent> sent = receive("{\"MessageType\":" + type + ",\"Message\":" + ORDER + "}");
			assertEquals(1, sent.size());
			Intent intent = sent.get(0);
			assertEquals("com.garmevan.express.bondiexpressdriver." + actions[type - 1], intent.getAction());
			// The broadcast is limited to this app's own package.
			assertEquals(app.getPackageName(), intent.getPackage());
			assertEquals(type, intent.getIntExtra("MessageType", 0));
			assertEquals(5002, intent.getIntExtra("ID", 0));
			assertEquals(1004, intent.getIntExtra("DriverID", 0));
			assertEquals("2016-06-01 10:30:00", intent.getStringExtra("ExecuteTime"));
			assertEquals(75.5, intent.getDoubleExtra("ExpectPrice", 0), 0);
			assertEquals("type " + type, pendingAfter[type - 1], pending.size());
		}
		// Type 6 carries plain text instead of an order and becomes a notice with a Content extra.
		Intent notice = receive("{\"MessageType\":6,\"Message\":\"明日限行\"}").get(0);
		assertEquals("com.garmevan.express.bondiexpressdriver.notice", notice.getAction());
		assertEquals("明日限行", notice.getStringExtra("Content"));
	}

	@Test
	public void malformedPushesAreDropped() {
		// Non-JSON, no MessageType, no Message, an order without Distance, a non-numeric ID and an
		// unknown type 7: none may broadcast or add a pending order.
		String[] messages = {"not json", "{\"Message\":" + ORDER + "}", "{\"MessageType\":1}",
				"{\"MessageType\":1,\"Message\":" + ORDER.replace(",\"Distance\":1.5", "") + "}",
				"{\"MessageType\":1,\"Message\":" + ORDER.replace("\"ID\":5002", "\"ID\":\"x\"") + "}",
				"{\"MessageType\":7,\"Message\":" + ORDER + "}"};
		for (String message : messages) {
			assertTrue(message, receive(message).isEmpty());
		}
		assertTrue(pending.isEmpty());
	}
}
