/*
 * Lists the permissions a handler can request; each carries the Facebook permission strings that
 * hasPermission checks and that login requests send.
 */
package com.dalvotix.auth;

/**
 * 权限列表
 */

public enum AuthPermission {
    FB_LOGIN("fb_login", "email", "public_profile", "user_friends"),
    FB_PUBLISH("fb_publish", "publish_actions");

    private String name;
    private String[] params;

    AuthPermission(String name, String... params) {
        this.name = name;
        this.params = params;
    }

    public String[] getParams() {
        return params;
    }
}
