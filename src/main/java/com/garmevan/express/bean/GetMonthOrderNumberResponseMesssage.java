/*
 * A response with one int count beside the shared success flag and message.
 */
package com.garmevan.express.bean;

public class GetMonthOrderNumberResponseMesssage extends BaseMessage {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
