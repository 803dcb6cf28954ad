/*
 * Extends BaseMessage with a flat group of login-related values: driver, price, order and state
 * IDs, a state name, waiting seconds, a last location update time, a kilo count and a position.
 * Most fields are declared after the accessors. Each one sits behind a plain get/set pair with no
 * validation.
 */
package com.garmevan.express.bean;

public class LoginResponseMessage extends BaseMessage {

    /**
     * This is the only field with an explicit default. An order ID that was never set reads -1,
     * not 0, so it stays distinct from an ID of 0.
     */
    private int orderID = -1;

    private int driverID;

    public int getDriverID() {
        return driverID;
    }

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public int getPriceID() {
        return priceID;
    }

    public void setPriceID(int priceID) {
        this.priceID = priceID;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getStateID() {
        return stateID;
    }

    public void setStateID(int stateID) {
        this.stateID = stateID;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }

    public void setWaitSeconds(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    public String getLastUpdateLocationTime() {
        return lastUpdateLocationTime;
    }

    public void setLastUpdateLocationTime(String lastUpdateLocationTime) {
        this.lastUpdateLocationTime = lastUpdateLocationTime;
    }

    public int getKilo() {
        return kilo;
    }

    public void setKilo(int kilo) {
        this.kilo = kilo;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    private int loginState;

    private int priceID;

    private int stateID;

    private String stateName;

    private int waitSeconds;

    /**
     * Kept as a String; this class does no parsing or format check on it.
     */
    private String lastUpdateLocationTime;

    private int kilo;

    /**
     * Longitude and latitude are Strings too, so callers must convert them before doing any
     * arithmetic.
     */
    private String longitude;

    private String latitude;
}
