/*
 * Adds an int status and six boolean flags, one for each kind of picture, to BaseMessage. The
 * flags default to false and status defaults to 0 until they are set.
 */
package com.garmevan.express.bean;

public class RegisterCarResponseMessage extends BaseMessage {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The six flags are independent; nothing in this class ties them to status or to each other.
     */
    private boolean servicePic;

    private boolean drivePic;

    private boolean runPic;

    private boolean driverPic;

    private boolean idCardPic;

    private boolean carPic;

    /**
     * The boolean getters take the is prefix, so the names follow isServicePic rather than
     * getServicePic.
     */
    public boolean isServicePic() {
        return servicePic;
    }

    public void setServicePic(boolean servicePic) {
        this.servicePic = servicePic;
    }

    public boolean isDrivePic() {
        return drivePic;
    }

    public void setDrivePic(boolean drivePic) {
        this.drivePic = drivePic;
    }

    public boolean isRunPic() {
        return runPic;
    }

    public void setRunPic(boolean runPic) {
        this.runPic = runPic;
    }

    public boolean isDriverPic() {
        return driverPic;
    }

    public void setDriverPic(boolean driverPic) {
        this.driverPic = driverPic;
    }

    public boolean isIdCardPic() {
        return idCardPic;
    }

    public void setIdCardPic(boolean idCardPic) {
        this.idCardPic = idCardPic;
    }

    public boolean isCarPic() {
        return carPic;
    }

    public void setCarPic(boolean carPic) {
        this.carPic = carPic;
    }
}
