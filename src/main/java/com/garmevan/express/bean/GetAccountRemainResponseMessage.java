/*
 * A response that adds one amount, as a double, to the shared success flag and message.
 */
package com.garmevan.express.bean;

public class GetAccountRemainResponseMessage extends BaseMessage {

    private double amount;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
