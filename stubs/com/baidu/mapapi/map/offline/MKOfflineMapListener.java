/*
 * Stand-in for Baidu's offline map SDK (not served by any registry): told of the stand-in
 * MKOfflineMap's simulated download progress. For TYPE_DOWNLOAD_UPDATE, state is the city id.
 */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
