/*
 * A response to an update check: the latest app version number, a download url, a force value, the
 * version name and a description.
 */
package com.garmevan.express.bean;

public class UpdateSoftwareResponseMessage extends BaseMessage {

    /**
     * An int, so it can be compared directly with another int version number.
     */
    private int appVersion;
    private String url;
    /**
     * An int rather than a boolean; this class gives no meaning to its values.
     */
    private int force;
    private String versionName;
    private String updateDescription;

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }
}
