/*
 * One stop of a route: an id, an index, raw and formatted address, coordinates, and a contact name
 * and phone. It is Serializable, so a stop can be put in an Intent extra.
 */
package com.garmevan.express.bean;

import java.io.Serializable;

public class PathDetail implements Serializable {

    /**
     * Stays 1: adding or removing fields keeps old serialized forms loadable, with new fields at
     * their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Only stored; any ordering by it, and whether values are unique or start at zero, is left to
     * callers.
     */
    private int index;
    private String address;
    private String formattedAddress;
    private double longitude;
    private double latitude;
    private String linkName;
    /**
     * Kept as a plain string with no format check.
     */
    private String phone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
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

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
