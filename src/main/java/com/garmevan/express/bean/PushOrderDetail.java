/*
 * An order as pushed to the driver: a message type, order id, start and end address, one pair of
 * coordinates, distance, two time strings, a driver id, a car type and an expected price.
 */
package com.garmevan.express.bean;

public class PushOrderDetail {

    /**
     * An int with no constants in this class; its values and their meaning are set by the sender.
     */
    private int messageType;
    private int id;
    private String startAddress;
    private String endAddress;
    private double latitude;
    private double longitude;
    /**
     * It has a setter but no getter, so it can be filled but not read through this class.
     */
    private double distance;
    /**
     * Both time fields are strings, so no parsing or time zone handling happens here.
     */
    private String regTime;
    private String executeTime;
    private int driverID;
    /**
     * An int, while CarType beans and the CarType screen's result carry ids as strings, so
     * matching them needs a conversion.
     */
    private int carType;
    /**
     * A double, so amounts such as 0.1 are not exact; rounding for display is up to the caller.
     */
    private double expectPrice;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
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

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public int getDriverID() {
        return driverID;
    }

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public double getExpectPrice() {
        return expectPrice;
    }

    public void setExpectPrice(double expectPrice) {
        this.expectPrice = expectPrice;
    }
}
