/*
 * Declares no methods; it serves only as a marker type.
 */
package com.telnovel.tudcsdk.login.model;

public interface LoginObserver {
}
