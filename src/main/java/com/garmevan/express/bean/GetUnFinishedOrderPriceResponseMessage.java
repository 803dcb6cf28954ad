/*
 * Carries the same eight pricing fields as GetPricesResponseMessage on top of BaseMessage: doubles
 * for start price, start kilometres, exceeding price, price unit and wait price, ints for free
 * wait time and wait unit, and a car type name. The two classes share no code, so a field added to
 * one has to be added to the other by hand if they are to stay alike.
 */
package com.garmevan.express.bean;

public class GetUnFinishedOrderPriceResponseMessage extends BaseMessage {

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
     * Declared after the accessors and without initializers, so every number starts at 0 and
     * carTypeName starts at null.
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
