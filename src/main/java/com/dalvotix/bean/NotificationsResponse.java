/*
 * Extends BaseResponse with a NotificationsData payload held in data and read back through
 * getData.
 */
package com.dalvotix.bean;

public class NotificationsResponse extends BaseResponse {
    private NotificationsData data;

    public NotificationsData getData() {
        return data;
    }

    public void setData(NotificationsData data) {
        this.data = data;
    }
}
