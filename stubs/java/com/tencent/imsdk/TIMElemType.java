package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's message element kinds: text and custom elements.
 */
public enum TIMElemType {
    Text,
    Custom
}
