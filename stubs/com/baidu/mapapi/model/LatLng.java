/*
 * Stand-in for the Baidu map SDK's LatLng (the SDK is not served by any registry here):
 * an immutable point, with the two fields the app reads.
 */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
