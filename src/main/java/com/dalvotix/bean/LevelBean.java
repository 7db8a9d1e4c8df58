package com.dalvotix.bean;

/**
 * One step of a level table; subclasses say which amount reaching it takes.
 */
public abstract class LevelBean {
    private String icon;
    private String logo;
    private String name;

    public abstract long getValue();

    public String getIcon() {
        return icon;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }
}
