/*
 * Holds one region's identifiers, name, city count text and an int imageIds, all set once by the
 * package-private constructor.
 */
package com.jaltavik.nuntio;

public class Region {

    String region_id;
    String country_id;

    String RegionName;
    String NBCities;
    int imageIds;
    Region(String region_id,String country_id,String RegionName,String NBCities,int imageIds){
        this.region_id=region_id;
        this.country_id=country_id;
        this.RegionName=RegionName;
        this.NBCities=NBCities;
        this.imageIds=imageIds;
    }
}
