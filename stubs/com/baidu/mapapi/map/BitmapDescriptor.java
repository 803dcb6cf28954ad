/*
 * Stand-in for Baidu's map SDK (not served by any registry): a marker icon. The placeholder map
 * draws no markers, so it only names the drawable resource it was made from.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
