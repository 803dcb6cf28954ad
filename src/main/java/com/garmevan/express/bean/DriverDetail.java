/*
 * Holds a driver's profile: ids for the driver, the city and the car mode, with a readable name
 * beside the city and car mode ids, plus phone, introducer and licence plate.
 */
package com.garmevan.express.bean;

public class DriverDetail {

    private int driverID;
    private String realName;
    private String phone;
    private String introducer;
    /**
     * An int like the "CityID" extra the CarType screen reads, with cityName kept beside it for
     * display.
     */
    private int cityID;
    private String cityName;
    /**
     * Stored as an int id; carModeName holds its display text.
     */
    private int carMode;
    private String carModeName;
    /**
     * A plain string with no format check here.
     */
    private String licensePlate;

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCarMode(int carMode) {
        this.carMode = carMode;
    }

    public String getCarModeName() {
        return carModeName;
    }

    public void setCarModeName(String carModeName) {
        this.carModeName = carModeName;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }
}
