package com.jaltavik.nuntio;

/**
 * The location reply of Database.CountryInfo, as kept under "countryJson".
 */
public class CountryJson {
    private String country;
    private String countryCode;
    private String city;

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }
}
