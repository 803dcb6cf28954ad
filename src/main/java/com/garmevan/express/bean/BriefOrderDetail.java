/*
 * Carries one order row for lists. OrderAdapter shows the start time and status on the first line,
 * and the start and end address with the price on the second. It is the element type of both the
 * finished and the unfinished order list responses.
 */
package com.garmevan.express.bean;

public class BriefOrderDetail {

    private int id;
    private String startTime;
    private String startAddress;
    private String endAddress;
    private String orderStatus;
    /**
     * OrderAdapter appends the raw double, so a price of 12.5 shows as "￥12.5" and 12.0 shows as
     * "￥12.0".
     */
    private double price;
    /**
     * Not shown by OrderAdapter; only the address pair and the price reach the row.
     */
    private double distance;
    private int needNow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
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

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getNeedNow() {
        return needNow;
    }

    public void setNeedNow(int needNow) {
        this.needNow = needNow;
    }
}
