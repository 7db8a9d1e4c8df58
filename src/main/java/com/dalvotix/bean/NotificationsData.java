package com.dalvotix.bean;

/**
 * Type of the data that NotificationsResponse wraps.
 */
public class NotificationsData {

}
