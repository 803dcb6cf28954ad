/*
 * A red packet's title, four date strings (begin, end, creation and use), its amount and what
 * remains of it.
 */
package com.garmevan.express.bean;

public class RedPacketDetail {

    private String title;
    private String dateBegin;
    private String dateEnd;
    private String dateCreate;
    /**
     * It has a setter only, so it is stored but not read back through this class.
     */
    private String dateUsed;
    /**
     * amount and remain are separate doubles; nothing here keeps remain at or below amount, or at
     * zero or above.
     */
    private double amount;
    private double remain;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateBegin() {
        return dateBegin;
    }

    public void setDateBegin(String dateBegin) {
        this.dateBegin = dateBegin;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public void setDateUsed(String dateUsed) {
        this.dateUsed = dateUsed;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getRemain() {
        return remain;
    }

    public void setRemain(double remain) {
        this.remain = remain;
    }
}
