/*
 * A response with one income amount, as a double, beside the shared success flag and message.
 */
package com.garmevan.express.bean;

public class GetMonthIncomeResponseMessage extends BaseMessage {

    private double amount;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
