/*
 * Stand-in for Baidu's search SDK (not served by any registry): a geocode request, an address in a
 * city, for the stand-in GeoCoder.
 */
package com.baidu.mapapi.search.geocode;

public final class GeoCodeOption {
	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
