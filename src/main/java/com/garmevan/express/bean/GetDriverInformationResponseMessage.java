/*
 * A response with a driver's summary: an id, name, mobile, two date strings and the car mode's
 * display name, all kept as the service sends them.
 */
package com.garmevan.express.bean;

public class GetDriverInformationResponseMessage extends BaseMessage {

    private int id;
    private String driverName;
    private String mobile;
    /**
     * The dates stay strings, so no parsing or time zone handling happens here; callers display or
     * parse them.
     */
    private String addDate;
    private String issueDate;
    /**
     * This is the display name only; no car mode id is carried in this response.
     */
    private String carModeName;

    public void setId(int id) {
        this.id = id;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getCarModeName() {
        return carModeName;
    }

    public void setCarModeName(String carModeName) {
        this.carModeName = carModeName;
    }
}
