/*
 * Stand-in for Baidu's location SDK (not served by any registry): one location result. A
 * LocationClient fills it from Android's LocationManager and, when an address is asked for, from the
 * nearest entry of the stand-in place table (com/baidu/places.json).
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private Address address = new Address(null, null, null);
	private boolean hasAddr;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	public boolean hasAddr() {
		return hasAddr;
	}

	/** Never null; its fields are null when there is no address. */
	public Address getAddress() {
		return address;
	}

	/** The address text, or null. */
	public String getAddrStr() {
		return address.address;
	}

	void setRadius(float radius) {
		this.radius = radius;
	}

	void setAddress(Address address) {
		this.address = address;
		this.hasAddr = true;
	}
}
