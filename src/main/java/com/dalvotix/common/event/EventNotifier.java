/*
 * Lazily created shared observable; post hands any message object to every observer registered on
 * that instance.
 */
package com.dalvotix.common.event;

import java.util.Observable;

public class EventNotifier extends Observable {

	public EventNotifier() {

	}

	public synchronized static EventNotifier getInstance() {
		if (instance == null) {
			instance = new EventNotifier();
			instance.setChanged();
		}
		return instance;
	}

	/**
	 * The changed flag is set first because Observable.notifyObservers does nothing while it is
	 * clear.
	 */
	public synchronized void post(Object msg) {
		setChanged();
		this.notifyObservers(msg);
	}

	private static EventNotifier instance;

}
