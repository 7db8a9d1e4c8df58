/*
 * Lazily creates one AuthHandler per integer system id, caches it in an enum singleton, and can
 * log out every cached handler together.
 */
package com.dalvotix.auth;

import android.content.Context;
import android.util.SparseArray;

/**
 * Auth Factory
 */

public enum AuthorityFactory {
    INS;
    private SparseArray<AuthHandler> authHandlers;

    AuthorityFactory() {
        authHandlers = new SparseArray<>();
    }

    /**
     * Double-checked: the first lookup is unsynchronized and the second runs under the class lock,
     * so two threads cannot both create a handler for one id. An unknown id stores null, and
     * because get then returns null, the next call tries to create it again.
     */
    public AuthHandler getHandler(Context context, int system) {
        if (authHandlers.get(system) == null) {
            synchronized (AuthorityFactory.class) {
                if (authHandlers.get(system) != null) {
                    return authHandlers.get(system);
                }
                authHandlers.append(system, createHandler(context, system));
            }
        }

        return authHandlers.get(system);
    }

    private AuthHandler createHandler(Context context, int system) {
        switch (system) {
            // 4097 is also the default user system in MyPreference.
            case 4097:
                return new FacebookAuthHandler(context);
            default:
                return null;
        }
    }

    public void logoutAll() {
        for (int i = 0; i < authHandlers.size(); i++) {
            authHandlers.valueAt(i).logout();
        }
    }
}
