/*
 * Receives the outcome of a permission request, tagged with the permission that was asked for.
 */
package com.dalvotix.auth;

/**
 * Auth Listener
 */

public interface AuthListener {
    void onSuccess(AuthPermission permission);

    void onError(AuthPermission permission, String errorMsg);

    void onCancel(AuthPermission permission);
}
