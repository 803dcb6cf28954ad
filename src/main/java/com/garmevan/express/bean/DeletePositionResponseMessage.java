/*
 * Extends BaseMessage with a single int position ID, which reads 0 until the setter runs.
 */
package com.garmevan.express.bean;

public class DeletePositionResponseMessage extends BaseMessage {

    private int positionID;

    public int getPositionID() {
        return positionID;
    }

    public void setPositionID(int positionID) {
        this.positionID = positionID;
    }

}
