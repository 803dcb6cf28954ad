/*
 * Tracks the state of one city's offline map in a download list: id, name, file size as display
 * text, a progress value and a Flag.
 */
package com.garmevan.express.bean;

public class OffineMapCity {

    private int cityID;
    private String cityName;
    private String mapFileSize;
    /**
     * An int with no bounds here; nothing clamps it to a percentage.
     */
    private int progress;
    private Flag flag;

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

    public String getMapFileSize() {
        return mapFileSize;
    }

    public void setMapFileSize(String mapFileSize) {
        this.mapFileSize = mapFileSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Flag getFlag() {
        return flag;
    }

    public void setFlag(Flag flag) {
        this.flag = flag;
    }

    /**
     * The states a download can be in. A new instance has a null flag, not NO_STATUS, until
     * setFlag is called.
     */
    public enum Flag {
        NO_STATUS, WAITING, DOWNLOADING, SUSPENDED, PAUSE, DOWNLOADED, NEED_UPDATE
    }
}
