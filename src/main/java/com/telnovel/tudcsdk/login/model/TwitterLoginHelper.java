/*
 * Forwards activity results to the held TwitterAuthClient, which uses them to finish its sign-in
 * flow.
 */
package com.telnovel.tudcsdk.login.model;

import android.content.Intent;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterLoginHelper {

    private TwitterAuthClient authClient;
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
