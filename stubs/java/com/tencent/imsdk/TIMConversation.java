package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's conversation with one peer: its messages, kept in memory by TIMManager
 * for the logged-in user, and its unread count. Callbacks run on the main thread.
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    /**
     * Oldest first.
     */
    final List<TIMMessage> messages = new ArrayList<>();

    protected TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    /**
     * Sends the message to the peer through the relay; see TIMManager.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        TIMManager.getInstance().send(this, msg, callback);
    }

    /**
     * Up to count messages from before last (the newest ones for null), newest first.
     */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> callback) {
        int end = last == null ? messages.size() : Math.max(messages.indexOf(last), 0);
        final List<TIMMessage> page = before(end, count);
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(page);
            }
        });
    }

    /**
     * The newest count messages, newest first.
     */
    public List<TIMMessage> getLastMsgs(long count) {
        return before(messages.size(), count);
    }

    private List<TIMMessage> before(int end, long count) {
        List<TIMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--) {
            page.add(messages.get(i));
        }
        return page;
    }

    /**
     * Marks the received messages up to last (all of them for null) as read.
     */
    public void setReadMessage(TIMMessage last, final TIMCallBack callback) {
        int end = last == null ? messages.size() : messages.indexOf(last) + 1;
        for (int i = 0; i < end; i++) {
            messages.get(i).read = true;
        }
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public long getUnreadMessageNum() {
        long unread = 0;
        for (TIMMessage message : messages) {
            if (!message.self && !message.read) {
                unread++;
            }
        }
        return unread;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }
}
