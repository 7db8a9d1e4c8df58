/*
 * Holds two static hooks, taking the application and a key/value pair; neither body does any work.
 */
package com.dalvotix.app;

import android.app.Application;

public class AppSetup {
	public static void initialize(Application application) {
	}

	public static void setProperty(String key, String value) {
	}

}
