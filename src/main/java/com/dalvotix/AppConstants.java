/*
 * Holds one app-wide integer identifier as a shared static constant.
 */
package com.dalvotix;

/**
 * App的常量
 */
public final class AppConstants {

    public static final Integer appId = 1400057616;

}
