/*
 * Stand-in for Baidu's location SDK (not served by any registry): one location result. A
 * LocationClient fills it from Android's LocationManager and, when an address is asked for, from the
 * nearest entry of the stand-in place table (com/baidu/places.json).
 *
 * Location types, as in the SDK: 61 a GPS fix, 161 a network fix, 62 no fix could be had.
 */
package com.baidu.location;

public class BDLocation {
	static final int TYPE_GPS = 61;
	static final int TYPE_NONE = 62;
	static final int TYPE_NETWORK = 161;

	private double latitude;
	private double longitude;
	private float radius;
	private String time;
	private int locType = TYPE_NONE;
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

	/** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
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

	void setFix(float radius, String time, int locType) {
		this.radius = radius;
		this.time = time;
		this.locType = locType;
	}

	void setAddress(Address address) {
		this.address = address;
		this.hasAddr = true;
	}
}
