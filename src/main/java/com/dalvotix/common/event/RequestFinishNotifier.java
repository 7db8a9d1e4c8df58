/*
 * Shared observable for request-completion signals; callers fetch the lazily created instance and
 * post a message, such as one of the event type strings, which is passed to every registered
 * observer.
 */
package com.dalvotix.common.event;

import java.util.Observable;

public class RequestFinishNotifier extends Observable {

    public RequestFinishNotifier() {

    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static RequestFinishNotifier getInstance() {
        if (instance == null) {
            instance = new RequestFinishNotifier();
            instance.setChanged();
        }
        return instance;
    }

    /**
     * Holds the same text as RefreshNotifier.EVENT_TYPE_REFRESH, so observers comparing with
     * equals cannot tell the two apart.
     */
    public static String EVENT_TYPE_REFRESH = "event_type_refresh";
    public static String EVENT_TYPE_ACTIVITY_FINISH_REQUEST = "event_type_activity_finish_request";
    public static String EVENT_TYPE_UPLOADS_FINISH_REQUEST = "event_type_uploads_finish_request";
    public static String EVENT_TYPE_INVITES_FINISH_REQUEST = "event_type_invites_finish_request";
    public static String EVENT_TYPE_PHOTOS_FINISH_REQUEST = "event_type_photos_finish_request";

    public synchronized void post(Object msg) {
        setChanged();
        this.notifyObservers(msg);
    }

    private static RequestFinishNotifier instance;

}
