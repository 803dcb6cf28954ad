/*
 * Holds one process-wide record of the device's last known latitude, longitude, city name and
 * formatted address, reached through getInstance. Each setter overwrites a single field with no
 * checks or locking. Before any setter runs, the coordinates read 0.0 and the two names read null,
 * so a caller cannot tell "not yet located" from a real fix at 0,0.
 */
package com.garmevan.express.client;

/**
 * Process-wide state of the device's last known position and its address.
 */
public class CurrentLocation {
	private double latitude;
	private double longitude;
	private String cityName;
	private String formateAddress;

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares this one object.
	 */
	private static final CurrentLocation currentLocation = new CurrentLocation();

	private CurrentLocation() {
	}

	public static CurrentLocation getInstance() {
		return currentLocation;
	}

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

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getFormateAddress() {
		return formateAddress;
	}

	public void setFormateAddress(String formateAddress) {
		this.formateAddress = formateAddress;
	}
}
