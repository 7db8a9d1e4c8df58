/*
 * Receives a single token string through its one method.
 */
package com.telnovel.tudcsdk.login.model;

public interface TokenCallback {
    void onToken(String token);
}
