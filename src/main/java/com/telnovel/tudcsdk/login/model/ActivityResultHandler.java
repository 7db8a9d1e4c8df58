/*
 * Receives an activity's request code, result code and result intent.
 */
package com.telnovel.tudcsdk.login.model;

import android.content.Intent;

public interface ActivityResultHandler {
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
