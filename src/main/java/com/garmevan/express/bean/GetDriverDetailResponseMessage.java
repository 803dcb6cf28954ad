/*
 * Adds one DriverDetail reference to BaseMessage, which stays null until the setter supplies one.
 */
package com.garmevan.express.bean;

public class GetDriverDetailResponseMessage extends BaseMessage {

    private DriverDetail driverDetail;

    public DriverDetail getDriverDetail() {
        return driverDetail;
    }

    public void setDriverDetail(DriverDetail driverDetail) {
        this.driverDetail = driverDetail;
    }

}
