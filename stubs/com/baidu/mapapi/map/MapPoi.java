/*
 * Stand-in for Baidu's map SDK (not served by any registry): a point of interest tapped on the
 * map. The placeholder map shows none, so none is ever made.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
