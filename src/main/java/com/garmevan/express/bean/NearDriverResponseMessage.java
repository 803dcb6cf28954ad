/*
 * A response listing NearDriver entries, typed as a List where the other list responses use
 * ArrayList.
 */
package com.garmevan.express.bean;

import java.util.List;

public class NearDriverResponseMessage extends BaseMessage {

    private List<NearDriver> drivers;

    public List<NearDriver> getDrivers() {
        return drivers;
    }

    public void setDrivers(List<NearDriver> drivers) {
        this.drivers = drivers;
    }
}
