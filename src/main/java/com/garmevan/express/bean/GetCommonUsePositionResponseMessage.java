/*
 * Adds a POIPosition list to BaseMessage. The list stays null until set, and the setter keeps the
 * caller's own list rather than a copy.
 */
package com.garmevan.express.bean;

import java.util.ArrayList;

public class GetCommonUsePositionResponseMessage extends BaseMessage {

    private ArrayList<POIPosition> poiPositions;


    public ArrayList<POIPosition> getPoiPositions() {
        return poiPositions;
    }

    public void setPoiPositions(ArrayList<POIPosition> poiPositions) {
        this.poiPositions = poiPositions;
    }

}
