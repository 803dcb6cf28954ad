/*
 * Stand-in for Baidu's location SDK (not served by any registry): the listener a LocationClient
 * hands each fix to. Fixes come from Android's LocationManager, see LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
