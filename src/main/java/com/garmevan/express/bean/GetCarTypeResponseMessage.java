/*
 * The response for WebServiceClient.getCarType; the CarType screen treats a null list the same as
 * a failure and closes.
 */
package com.garmevan.express.bean;

import java.util.ArrayList;

public class GetCarTypeResponseMessage extends BaseMessage {

    private ArrayList<CarType> carTypes;

    public ArrayList<CarType> getCarTypes() {
        return carTypes;
    }

    public void setCarTypes(ArrayList<CarType> carTypes) {
        this.carTypes = carTypes;
    }
}
