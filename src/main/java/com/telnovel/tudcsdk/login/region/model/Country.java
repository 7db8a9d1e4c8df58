package com.telnovel.tudcsdk.login.region.model;

/**
 * A region of the country list: its ISO code and its name in the device language.
 */
public class Country {
    public String code;
    public String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
