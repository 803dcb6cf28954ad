/*
 * Collects a driver's registration form: real name, introducer, city id and name, car model and
 * its display name, licence plate, two flags and a note. It is Serializable, so the whole form can
 * be put in an Intent extra.
 */
package com.garmevan.express.bean;

import java.io.Serializable;

public class RegisterInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String realName;
    private String introducer;
    /**
     * An int id, with cityName holding its display text.
     */
    private int cityID;
    private String cityName;
    /**
     * A String here, while DriverDetail keeps carMode as an int, so moving a value between them
     * needs parsing.
     */
    private String carModel;
    private String carModeName;
    private String licensePlate;
    /**
     * Both flags start false and can be set but not read through this class.
     */
    private boolean isVerify;
    private boolean isSumbit;
    /**
     * It has a setter only, with no length or format check.
     */
    private String note;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
    }

    public int getCityID() {
        return cityID;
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

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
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

    public void setIsVerify(boolean isVerify) {
        this.isVerify = isVerify;
    }

    public void setIsSumbit(boolean isSumbit) {
        this.isSumbit = isSumbit;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
