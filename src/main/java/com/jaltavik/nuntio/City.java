/*
 * Holds one city's id, the id of its region and its display name.
 */
package com.jaltavik.nuntio;

public class City {

    String city_id;
    String region_id;
    String CityName;

    City(String city_id, String region_id, String CityName) {
        this.city_id = city_id;
        this.region_id = region_id;
        this.CityName = CityName;
    }
}
