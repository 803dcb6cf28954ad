/*
 * Checks, under Robolectric with the Backend rule running, that orders added to the
 * CurrentUnHandleOrders singleton appear as rows of the unhandled-order list reached from
 * WaitingOrder, and that tapping a row starts OrderDetail with that order's id and moves the
 * driver to StartOrder. The pushed helper fills the shared list before any activity is built. The
 * After method empties that list and resets the driver state, because both singletons outlive each
 * test.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevan.express.Backend;
import com.garmevan.express.bean.DriverState;
import com.garmevan.express.bean.PushOrderDetail;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentUnHandleOrders;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnHandleOrderCenterTest {
	@Rule
	public Backend backend = new Backend();

	@After
	public void clear() {
		CurrentUnHandleOrders.getInstance().getUnHandleOrders().clear();
		CurrentDriverInformation.getInstance().setDriverState(DriverState.WaitingOrder);
	}

	/** An order as GarmevanPushReceiver keeps it from a push of this type. */
	private static PushOrderDetail pushed(int type, int id, String from, String to, double price) {
		PushOrderDetail order = new PushOrderDetail();
		order.setMessageType(type);
		order.setId(id);
		order.setStartAddress(from);
		order.setEndAddress(to);
		order.setExecuteTime("2016-06-01 10:30:00");
		order.setExpectPrice(price);
		// Adding to the singleton list is what makes the order visible; the list belongs to no
		// activity, so it is filled before UnHandleOrderCenter is built.
		CurrentUnHandleOrders.getInstance().getUnHandleOrders().add(order);
		return order;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pushedOrdersAreListedAndATapOpensOrderDetail() {
		pushed(1, 5002, "王府井", "望京", 75);
		pushed(2, 5006, "国贸", "西单", 52.5);
		// Logs in driver 13800000001 with login state 1 through the shared helper, so the home
		// screen is fully set up before its button is clicked.
		WaitingOrder home = WaitingOrderTest.open("13800000001", "123456", 1);
		home.findViewById(R.id.ibtnWOUnHandleOrders).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UnHandleOrderCenter.class.getName(), next.getComponent().getClassName());

		// Building from the captured intent runs the center as WaitingOrder started it; setup
		// takes it through create, start and resume so the list is laid out.
		UnHandleOrderCenter center = Robolectric.buildActivity(UnHandleOrderCenter.class, next).setup().get();
		ListView list = center.findViewById(R.id.lvUHOCList);
		assertEquals(2, list.getChildCount());
		// Row 1 is the second pushed order because rows follow insertion order, so message type 2
		// gives this flag text and type 1, in row 0, gives the other.
		View row = list.getChildAt(1);
		assertEquals("预约", text(row, R.id.tvUHOIFlag));
		assertEquals("国贸", text(row, R.id.tvUHOIStartAddress));
		assertEquals("西单", text(row, R.id.tvUHOIEndAddress));
		assertEquals("52.5", text(row, R.id.tvUHOIPrice));
		assertEquals("实时", text(list.getChildAt(0), R.id.tvUHOIFlag));

		// performItemClick hands the row, its position and its adapter id to the list's click
		// listener, as a real tap would.
		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		Intent open = shadowOf(center).getNextStartedActivity();
		assertEquals(OrderDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(5006, open.getIntExtra("ID", 0));
		// The tap also changes shared driver state, which clear puts back to WaitingOrder.
		assertEquals(DriverState.StartOrder, CurrentDriverInformation.getInstance().getDriverState());
	}
}
