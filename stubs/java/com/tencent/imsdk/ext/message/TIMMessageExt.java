package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

/**
 * Stand-in for the IM SDK's extra calls on a message; the app only makes one and calls none.
 */
public class TIMMessageExt {
    public TIMMessageExt(TIMMessage message) {
    }
}
