/*
 * A response to saving a position: two int ids, id and positionID, beside the shared success flag
 * and message.
 */
package com.garmevan.express.bean;

public class SavePositionResponseMessage extends BaseMessage {

    private int id;
    private int positionID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPositionID() {
        return positionID;
    }

    public void setPositionID(int positionID) {
        this.positionID = positionID;
    }
}
