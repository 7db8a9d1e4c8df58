/*
 * On each token event, asks the shared center to clone the TGT for the given package name, and
 * only logs the returned code, so callers get no result.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.utils.LogUtils2;

public class CloneTgtModel implements TokenCallback {
    private final String tag = CloneTgtModel.class.getSimpleName();

    @Override
    public void onToken(String packageName) {
        int result = MidCoreWrapper.getTudcCenter().CloneTgtByPackageName(packageName);
        LogUtils2.d(tag, "-------result=========" + result);
    }
}
