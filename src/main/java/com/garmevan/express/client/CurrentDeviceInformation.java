package com.garmevan.express.client;

/**
 * Process-wide state of the screen size, and of how many seconds the device's clock runs ahead
 * of the server's.
 */
public class CurrentDeviceInformation {
	private int width;
	private int height;
	private long secondsDiffServerTime;

	/**
	 * Created when the class loads, so every getInstance caller shares this one object; each field
	 * reads zero until it is set.
	 */
	private static final CurrentDeviceInformation currentDeviceInformation = new CurrentDeviceInformation();

	private CurrentDeviceInformation() {
	}

	public static CurrentDeviceInformation getInstance() {
		return currentDeviceInformation;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getSecondsDiffServerTime() {
		return secondsDiffServerTime;
	}

	public void setSecondsDiffServerTime(long secondsDiffServerTime) {
		this.secondsDiffServerTime = secondsDiffServerTime;
	}
}
