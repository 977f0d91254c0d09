package com.developer.odoc.Model;

/**
 * One row of the country spinner: name, dial code as shown (e.g. "+94") and flag drawable.
 */
public class Country {
    private final String name;
    private final String countryCodeStr;
    private final int resId;

    public Country(String name, String countryCodeStr, int resId) {
        this.name = name;
        this.countryCodeStr = countryCodeStr;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public String getCountryCodeStr() {
        return countryCodeStr;
    }

    public int getResId() {
        return resId;
    }
}
