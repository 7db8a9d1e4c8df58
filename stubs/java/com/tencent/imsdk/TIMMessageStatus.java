package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's send status of a message.
 */
public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail
}
