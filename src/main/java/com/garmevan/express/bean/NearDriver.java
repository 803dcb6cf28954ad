/*
 * One driver near a point, as the service lists them: an id string, name, longitude and latitude,
 * the time of the last position update, distance, mobile, issue date and job number.
 */
package com.garmevan.express.bean;

public class NearDriver {

    private String id;
    private String driverName;
    /**
     * Longitude and latitude are separate doubles with no range check, so an unset coordinate
     * reads as 0.0, the same as a real zero.
     */
    private double longitude;
    private double latitude;
    /**
     * Kept as a string, so no time parsing happens here.
     */
    private String updateTime;
    /**
     * A double with no unit fixed in this class.
     */
    private double distance;
    private String mobile;
    private String issueDate;
    private String jobNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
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

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setJobNo(String jobNo) {
        this.jobNo = jobNo;
    }
}
