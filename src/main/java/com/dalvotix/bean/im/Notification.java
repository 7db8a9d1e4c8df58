/*
 * Value holder for one notification row: logo, description, title and target URL.
 */
package com.dalvotix.bean.im;

public class Notification {
    private String logo;
    private String desc;
    private String title;
    private String targetUrl;

    /**
     * All four fields are set here, and the class has no setters, so a Notification never changes
     * after it is built.
     */
    public Notification(String logo, String desc, String title, String targetUrl) {
        this.logo = logo;
        this.desc = desc;
        this.title = title;
        this.targetUrl = targetUrl;
    }

    public String getLogo() {
        return logo;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
