/*
 * Wraps the list of banners; the class itself never assigns the list.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class BannerData {
    private ArrayList<Banner> banners;

    public ArrayList<Banner> getBanners() {
        return banners;
    }
}
