package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's callback of a call with a result (see TIMManager).
 */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
