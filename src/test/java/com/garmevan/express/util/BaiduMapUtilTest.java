package com.garmevan.express.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaiduMapUtilTest {

	/**
	 * 111195 m is an Earth radius of 6371 km times π/180. The tolerances are in metres.
	 */
	@Test
	public void distanceIsInMetresAlongTheEarth() {
		// One degree of a meridian is about 111.2 km.
		assertEquals(111195, BaiduMapUtil.GetShortDistance(116, 39, 116, 40), 10);
		// Beijing's Tiananmen to Shanghai's People's Square, about 1067 km.
		assertEquals(1067000, BaiduMapUtil.GetShortDistance(116.397, 39.908, 121.475, 31.232), 5000);
	}
}
