/*
 * A saved place: an int id, title, coordinates, description, and start and end date strings. It is
 * Serializable, so it can be put in an Intent extra.
 */
package com.garmevan.express.bean;

import java.io.Serializable;

public class POIPosition implements Serializable {

    /**
     * Fixed at 1, so after a field change, old serialized forms still load, with new fields left
     * at their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int positionID;
    private String title;
    private double longitude;
    private double latitude;
    private String description;
    /**
     * The dates are plain strings; dateStart can be set but has no getter here.
     */
    private String dateStart;
    private String dateEnd;

    public int getPositionID() {
        return positionID;
    }

    public void setPositionID(int positionID) {
        this.positionID = positionID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }
}
