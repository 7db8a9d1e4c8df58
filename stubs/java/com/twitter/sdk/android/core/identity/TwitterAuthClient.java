package com.twitter.sdk.android.core.identity;

import android.content.Intent;

/**
 * Plain stand-in for Twitter Kit's TwitterAuthClient (a sign-in service, not on the registry):
 * only the call the login SDK makes. This stand-in never starts a Twitter authorization, so no
 * activity result is one of its own.
 */
public class TwitterAuthClient {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
