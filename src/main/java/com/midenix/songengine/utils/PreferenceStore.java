/*
 * Small wrapper over a private SharedPreferences file for storing integers by key.
 */
package com.midenix.songengine.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static String lastUserDelayKey = "KEY_LAST_USER_DELAY";
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {

        // The preferences file is named after this class's simple name, so every instance reads
        // and writes the same file.
        preferences = context.getSharedPreferences(PreferenceStore.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply() updates memory at once and writes to disk in the background, so a getInt right
        // after sees the new value.
        editor.apply();
    }

    public int getInt(String key) {
        // A key that has never been written reads as 0.
        return preferences.getInt(key, 0);
    }

}
