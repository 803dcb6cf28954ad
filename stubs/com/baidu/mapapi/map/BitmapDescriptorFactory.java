/*
 * Stand-in for Baidu's map SDK (not served by any registry): makes marker icons. Nothing is
 * decoded; the icon only keeps its resource id.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
