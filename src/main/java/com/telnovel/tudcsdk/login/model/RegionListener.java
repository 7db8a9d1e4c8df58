/*
 * Declares no methods; RegionLoader implements it as a marker type.
 */
package com.telnovel.tudcsdk.login.model;

public interface RegionListener {
}
