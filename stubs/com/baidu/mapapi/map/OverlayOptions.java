/*
 * Stand-in for Baidu's map SDK (not served by any registry): something put on the map. The
 * stand-in BaiduMap keeps these instead of drawing them.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	OverlayOptions() {
	}
}
