package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's per-user configuration: the listener that TIMManager tells of the
 * conversations' changes.
 */
public class TIMUserConfig {
    private TIMRefreshListener refreshListener;

    /**
     * The relay signs no one out, so this listener is not kept (see TIMUserStatusListener).
     */
    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        return this;
    }

    public TIMRefreshListener getRefreshListener() {
        return refreshListener;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }
}
