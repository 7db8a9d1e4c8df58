package com.telnovel.tudcsdk.login.region.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

/**
 * Builds the country list, keyed by ISO country code, with names in the language of the given
 * context.
 */
public class RegionModel {

    private static final RegionModel instance = new RegionModel();

    public static RegionModel getInstance() {
        return instance;
    }

    public HashMap<String, Country> loadRegionMap(Context context) {
        Locale language = context.getResources().getConfiguration().locale;
        HashMap<String, Country> regions = new HashMap<>();
        for (String code : Locale.getISOCountries()) {
            regions.put(code, new Country(code, new Locale("", code).getDisplayCountry(language)));
        }
        return regions;
    }
}
