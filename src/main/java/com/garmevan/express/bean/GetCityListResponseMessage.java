/*
 * A response holding a list of City entries beside the shared success flag and message.
 */
package com.garmevan.express.bean;

import java.util.ArrayList;

public class GetCityListResponseMessage extends BaseMessage {

    private ArrayList<City> cities;

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
