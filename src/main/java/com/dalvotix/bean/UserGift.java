/*
 * Bean for a gift the user holds: its name, icon and count.
 */
package com.dalvotix.bean;

public class UserGift {
    private String name;
    /**
     * The icon reuses Gift's nested IconBean type.
     */
    private Gift.IconBean icon;
    private int number;

    public String getName() {
        return name;
    }

    public Gift.IconBean getIcon() {
        return icon;
    }

    public int getNumber() {
        return number;
    }
}
