/*
 * Shared observable for refresh signals: callers fetch the lazily created instance and post a
 * message, such as one of the two event type strings, to its observers.
 */
package com.dalvotix.common.event;

import java.util.Observable;

public class RefreshNotifier extends Observable {

    public RefreshNotifier() {

    }

    public synchronized static RefreshNotifier getInstance() {
        if (instance == null) {
            instance = new RefreshNotifier();
            instance.setChanged();
        }
        return instance;
    }

    public static String EVENT_TYPE_REFRESH = "event_type_refresh";
    public static String EVENT_TYPE_REFRESH_FINISH = "event_type_refresh_finish";

    /**
     * Setting the changed flag first is required; notifyObservers skips observers while it is
     * clear and clears it after notifying.
     */
    public synchronized void post(Object msg) {
        setChanged();
        this.notifyObservers(msg);
    }

    private static RefreshNotifier instance;

}
