package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's conversation kinds; the stand-in carries one-to-one (C2C) chats.
 */
public enum TIMConversationType {
    C2C
}
