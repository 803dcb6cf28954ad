/*
 * Checks CurrentOrder's fee and distance arithmetic with fixed prices set on the shared
 * CurrentDriverPrices before each test. It then resets the shared order, so no wait time, distance
 * or order detail carries into the next test.
 */
package com.garmevan.express.client;

import static org.junit.Assert.assertEquals;

import com.garmevan.express.bean.OrderDetailResponseMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentOrderTest {
	private final CurrentDriverPrices prices = CurrentDriverPrices.getInstance();
	private final CurrentOrder order = CurrentOrder.getInstance();

	@Before
	public void setPrices() {
		prices.setFreeWaitTime(10);
		prices.setWaitUnit(10);
		prices.setWaitPrice(1);
		prices.setStartKM(3);
		prices.setPriceUnit(1);
		prices.setExceedPrice(2);
	}

	@After
	public void clearOrder() {
		order.setWaitTime(0);
		order.setRunDistance(0);
		order.setCurrentOrderDetailResponseMessage(null);
	}

	@Test
	public void waitFeeChargesEachStartedUnitPastTheFreeMinutes() {
		order.setWaitTime(10);
		assertEquals(0, order.getWaitPayMoney(), 0);
		// With 10 free minutes, a wait unit of 10 and a price of 1, 25 minutes leaves 15 to
		// charge, which starts 2 units, so the fee is 2.
		order.setWaitTime(25);
		assertEquals(2, order.getWaitPayMoney(), 0);
	}

	@Test
	public void exceedFeeChargesEachStartedUnitPastTheStartDistance() {
		assertEquals("no order, no fee", 0, order.getExceedPayMoney(), 0);
		order.setCurrentOrderDetailResponseMessage(new OrderDetailResponseMessage());
		order.setRunDistance(3.05);
		assertEquals("0.1 km past the start is free", 0, order.getExceedPayMoney(), 0);
		// 4.2 km is 1.2 km past the 3 km start; at a unit of 1 that starts 2 units, which at 2
		// each give 4.
		order.setRunDistance(4.2);
		assertEquals(4, order.getExceedPayMoney(), 1e-9);
	}

	@Test
	public void aSecondOrderAddsUpItsDistanceToo() {
		for (int i = 1; i <= 2; i++) {
			order.setCurrentOrderDetailResponseMessage(new OrderDetailResponseMessage());
			// Two points at latitude 39.90 and 0.07 degrees of longitude apart come to about 5.97
			// km; finishOrder must clear the distance so the second order starts again from 0.
			order.recordOrderPath(39.90, 116.40);
			order.recordOrderPath(39.90, 116.47);
			assertEquals("order " + i, 5.97, order.getRunDistance(), 0.01);
			order.finishOrder();
			assertEquals(0, order.getRunDistance(), 0);
		}
	}
}
