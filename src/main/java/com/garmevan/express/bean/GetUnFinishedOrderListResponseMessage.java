/*
 * The response for unfinished orders: a total count and a list of BriefOrderDetail rows that
 * OrderAdapter can show.
 */
package com.garmevan.express.bean;

import java.util.ArrayList;

public class GetUnFinishedOrderListResponseMessage extends BaseMessage {

    /**
     * Kept apart from the list, so it need not match the list's size.
     */
    private int total;
    private ArrayList<BriefOrderDetail> briefOrderDetails;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<BriefOrderDetail> getBriefOrderDetails() {
        return briefOrderDetails;
    }

    public void setBriefOrderDetails(ArrayList<BriefOrderDetail> briefOrderDetails) {
        this.briefOrderDetails = briefOrderDetails;
    }
}
