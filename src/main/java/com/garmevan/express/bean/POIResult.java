/*
 * One place search result: a uid, city, key, district and coordinates. It is Serializable, so it
 * can be put in an Intent extra.
 */
package com.garmevan.express.bean;

import java.io.Serializable;

public class POIResult implements Serializable {

    /**
     * Fixed at 1, as in POIPosition, so compatible field changes still read old serialized forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * uid, key and the two coordinates have getters; city and district are only stored.
     */
    private String uid;
    private String city;
    private String key;
    private String district;
    private double latitude;
    private double longitude;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
