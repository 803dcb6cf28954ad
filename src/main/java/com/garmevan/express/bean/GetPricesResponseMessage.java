/*
 * Adds a set of pricing values to BaseMessage: doubles for start price, start kilometres,
 * exceeding price, price unit and wait price, ints for free wait time and wait unit, and a car
 * type name. Each field is a plain value behind a getter and setter with no checks, so the numbers
 * read 0 and the name reads null until they are set.
 */
package com.garmevan.express.bean;

public class GetPricesResponseMessage extends BaseMessage {

    private double startPrice;

    public double getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(double startPrice) {
        this.startPrice = startPrice;
    }

    public double getStartKM() {
        return startKM;
    }

    public void setStartKM(double startKM) {
        this.startKM = startKM;
    }

    public double getExceedPrice() {
        return exceedPrice;
    }

    public void setExceedPrice(double exceedPrice) {
        this.exceedPrice = exceedPrice;
    }

    public double getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(double priceUnit) {
        this.priceUnit = priceUnit;
    }

    public int getFreeWaitTime() {
        return freeWaitTime;
    }

    public void setFreeWaitTime(int freeWaitTime) {
        this.freeWaitTime = freeWaitTime;
    }

    public double getWaitPrice() {
        return waitPrice;
    }

    public void setWaitPrice(double waitPrice) {
        this.waitPrice = waitPrice;
    }

    public int getWaitUnit() {
        return waitUnit;
    }

    public void setWaitUnit(int waitUnit) {
        this.waitUnit = waitUnit;
    }

    /**
     * These fields are declared below the accessors; with no initializers, their position changes
     * nothing.
     */
    private double startKM;

    private double exceedPrice;

    private double priceUnit;

    private int freeWaitTime;

    private double waitPrice;

    private int waitUnit;

    private String carTypeName;

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }


}
