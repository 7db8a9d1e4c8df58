package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's message element, the base of TIMTextElem and TIMCustomElem.
 */
public class TIMElem {
    protected TIMElemType type;

    public TIMElemType getType() {
        return type;
    }
}
