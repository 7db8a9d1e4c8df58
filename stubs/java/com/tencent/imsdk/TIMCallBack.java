package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's callback of a call without a result (see TIMManager).
 */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
