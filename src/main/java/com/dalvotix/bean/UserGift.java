package com.dalvotix.bean;

public class UserGift {
    private String name;
    private String icon;
    private int number;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getNumber() {
        return number;
    }
}
