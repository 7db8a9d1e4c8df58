package com.tencent.imsdk;

import java.util.List;

/**
 * Stand-in for the IM SDK's listener of conversation changes: the stand-in calls
 * onRefreshConversation with the conversations that new messages came into.
 */
public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
