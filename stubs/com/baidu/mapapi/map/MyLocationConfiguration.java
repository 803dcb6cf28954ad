/*
 * Stand-in for Baidu's map SDK (not served by any registry): how the "my location" point would be
 * drawn. The placeholder map draws nothing, so the stand-in BaiduMap only keeps it.
 */
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	private final LocationMode mode;
	private final boolean enableDirection;
	private final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
