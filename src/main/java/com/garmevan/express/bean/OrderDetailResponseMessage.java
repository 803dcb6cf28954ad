/*
 * Extends BaseMessage with the details of one order: an id, creation and execution times as
 * Strings, expected and final prices, a state string, several flags, a refund amount, a remark and
 * a list of PathDetail entries. Each member is a get/set pair over one field with no checks.
 * Fields and accessors are interleaved, which has no effect on behaviour.
 */
package com.garmevan.express.bean;

import java.util.ArrayList;

public class OrderDetailResponseMessage extends BaseMessage {

    private int id;

    public String getExecuteDateTime() {
        return executeDateTime;
    }

    public void setExecuteDateTime(String executeDateTime) {
        this.executeDateTime = executeDateTime;
    }

    private String executeDateTime;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    private int payType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public double getExpectPrice() {
        return expectPrice;
    }

    public void setExpectPrice(double expectPrice) {
        this.expectPrice = expectPrice;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * isNeedNow is an int, not a boolean like the flags around it, so its getter is getIsNeedNow.
     */
    public int getIsNeedNow() {
        return isNeedNow;
    }

    public void setIsNeedNow(int isNeedNow) {
        this.isNeedNow = isNeedNow;
    }

    /**
     * These boolean getters use a get prefix rather than is, unlike RegisterCarResponseMessage, so
     * callers use getNeedCarry, getBackOrder and getBackMoney.
     */
    public boolean getNeedCarry() {
        return needCarry;
    }

    public void setNeedCarry(boolean needCarry) {
        this.needCarry = needCarry;
    }

    public boolean getBackOrder() {
        return backOrder;
    }

    public void setBackOrder(boolean backOrder) {
        this.backOrder = backOrder;
    }

    public boolean getBackMoney() {
        return backMoney;
    }

    public void setBackMoney(boolean backMoney) {
        this.backMoney = backMoney;
    }

    /**
     * The refund amount is a String while both prices are doubles, so it has to be converted
     * before any arithmetic with them.
     */
    public String getBackMoneyAmount() {
        return backMoneyAmount;
    }

    public void setBackMoneyAmount(String backMoneyAmount) {
        this.backMoneyAmount = backMoneyAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<PathDetail> getPaths() {
        return paths;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getPaths. paths stays null until this setter runs.
     */
    public void setPaths(ArrayList<PathDetail> paths) {
        this.paths = paths;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    private String createDateTime;

    private double expectPrice;

    private String state;

    private int isNeedNow;

    private boolean needCarry;

    private boolean backOrder;

    private boolean backMoney;

    private String backMoneyAmount;

    private String remark;

    private ArrayList<PathDetail> paths;

    private double price;
}
