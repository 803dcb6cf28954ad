/*
 * Adds one server date-time value to BaseMessage, kept as a String and never parsed here.
 */
package com.garmevan.express.bean;

public class GetServerDateTimeResponseMessage extends BaseMessage {

    private String serverDatetime;

    public String getServerDatetime() {
        return serverDatetime;
    }

    public void setServerDatetime(String serverDatetime) {
        this.serverDatetime = serverDatetime;
    }

}
