/*
 * Stand-in for Baidu's location SDK (not served by any registry): the address of a BDLocation.
 * Instead of Baidu's reverse geocoding it holds the city and address text of the nearest entry of
 * the stand-in place table (com/baidu/places.json). All fields are null when there is no address.
 */
package com.baidu.location;

public class Address {
	public final String city;
	public final String cityCode;
	public final String address;

	Address(String city, String cityCode, String address) {
		this.city = city;
		this.cityCode = cityCode;
		this.address = address;
	}
}
