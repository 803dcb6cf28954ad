/*
 * Adds an int driver ID, an int register state and a RegisterInformation object to BaseMessage.
 * The ints default to 0 and the object to null until the setters run, and the setter keeps the
 * given reference rather than a copy.
 */
package com.garmevan.express.bean;

public class RegisterResponseMessage extends BaseMessage {

    private int driverID;

    private int registerState;

    private RegisterInformation registerInformation;

    public int getDriverID() {
        return driverID;
    }

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    public int getRegisterState() {
        return registerState;
    }

    public void setRegisterState(int registerState) {
        this.registerState = registerState;
    }

    public RegisterInformation getRegisterInformation() {
        return registerInformation;
    }

    public void setRegisterInformation(RegisterInformation registerInformation) {
        this.registerInformation = registerInformation;
    }

}
