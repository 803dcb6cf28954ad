/*
 * Runs LocationService under Robolectric against the Backend rule's server and follows a location
 * fix into CurrentLocation, to the server as the driver's position and distance, onto the
 * WaitingOrder status strip, and into the current order's running distance. A second test checks
 * that destroying the service returns promptly. The After method destroys any running service and
 * clears the shared order and location, since CurrentOrder and CurrentLocation are singletons kept
 * between tests.
 */
package com.garmevan.express.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.garmevan.express.Backend;
import com.garmevan.express.bean.LoginResponseMessage;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bondiexpressdriver.R;
import com.garmevan.express.bondiexpressdriver.WaitingOrder;
import com.garmevan.express.bondiexpressdriver.WaitingOrderTest;
import com.garmevan.express.client.CurrentDriverPrices;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.CurrentOrder;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.util.BaiduMapUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
	@Rule
	public Backend backend = new Backend();

	private ServiceController<LocationService> service;

	@After
	public void stop() {
		if (service != null) {
			service.destroy(); // stops the reporting thread
		}
		noOrder();
		CurrentLocation.getInstance().setLatitude(0);
		CurrentLocation.getInstance().setLongitude(0);
	}

	/** No order and no path point, as before the first order. */
	private static void noOrder() {
		// finishOrder clears the order and its path; the finished flag is then set back to false.
		CurrentOrder.getInstance().finishOrder();
		CurrentOrder.getInstance().setIsFinishedOrder(false);
	}

	@Test
	public void fixesReachTheServerTheStripAndTheOrderDistance() {
		// driver 1001 is in service on order 5001 (resumed as WaitingCustomer does it), with
		// Beijing's prices
		CurrentDriverPrices prices = CurrentDriverPrices.getInstance();
		prices.setStartKM(5);
		prices.setStartPrice(40);
		prices.setExceedPrice(3);
		prices.setPriceUnit(1);
		noOrder();
		OrderDetailResponseMessage order = new OrderDetailResponseMessage();
		order.setId(5001);
		CurrentOrder.getInstance().setCurrentOrderDetailResponseMessage(order);
		// A running total of 6.6 km and one recorded point at 39.918, 116.410 make the next fix
		// add one leg from that point.
		CurrentOrder.getInstance().setRunDistance(6.6);
		CurrentOrder.getInstance().recordOrderPath(39.918, 116.410);
		WaitingOrder home = WaitingOrderTest.open("13800000001", "123456", 1);

		// startCommand(0, 1) passes no flags and start ID 1.
		service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// After one idle of the main looper, the fix the Backend gives, 39.9087, 116.3975, is
		// stored with its city name.
		assertEquals(39.9087, CurrentLocation.getInstance().getLatitude(), 1e-9);
		assertEquals(116.3975, CurrentLocation.getInstance().getLongitude(), 1e-9);
		assertEquals("北京", CurrentLocation.getInstance().getCityName());

		TextView status = home.findViewById(R.id.tvWOStatus);
		awaitLong(() -> status.getText().toString().equals(home.getString(R.string.updatelocationsuccess)));
		// The strip shows longitude, then latitude, each with six decimals, four spaces apart.
		assertEquals("116.397500    39.908700", ((TextView) home.findViewById(R.id.tvLocation)).getText().toString());

		// A fresh login reads back what the server stored for the driver: order 5001, a distance
		// of 7 and the new fix.
		LoginResponseMessage login = (LoginResponseMessage) WebServiceClient.userLogin("13800000001", "123456", "d");
		assertEquals(5001, login.getOrderID());
		assertEquals(7, login.getKilo());
		assertEquals(39.9087, Double.parseDouble(login.getLatitude()), 1e-6);
		assertEquals(116.3975, Double.parseDouble(login.getLongitude()), 1e-6);

		// leg is the distance in km from the fix back to the last recorded point, the amount the
		// running distance must grow by.
		double leg = BaiduMapUtil.GetShortDistance(116.3975, 39.9087, 116.410, 39.918) / 1000;
		awaitLong(() -> CurrentOrder.getInstance().getRunDistance() > 6.6);
		assertEquals(6.6 + leg, CurrentOrder.getInstance().getRunDistance(), 1e-9);
	}

	@Test
	public void stoppingTheServiceDoesNotWaitOutTheReportingSleep() {
		service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		// Destroy must return within 5 s, well short of the service's 15 s round between reports.
		long start = System.currentTimeMillis();
		service.destroy();
		service = null;
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	/** As Backend.await, for the service's 15 s round. */
	private static void awaitLong(java.util.function.BooleanSupplier condition) {
		// The 25 s deadline covers one 15 s round with margin; each pass idles the main looper so
		// posted UI updates run, then sleeps 50 ms.
		long end = System.currentTimeMillis() + 25000;
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met within 25 s", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
