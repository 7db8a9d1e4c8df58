/*
 * Holds an open flag and a URL, both settable independently.
 */
package com.dalvotix.bean;

public class PayPalBean {
    private boolean open;
    private String url;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
