/*
 * Wraps a Tencent IM conversation for display. The unread count comes from a lazily built
 * extension object, and the name and avatar are looked up by peer id in TimUserProfileCache. The
 * last message text and timestamp are plain fields that callers must set; nothing here reads them
 * from the SDK.
 */
package com.dalvotix.bean.im;

import com.dalvotix.im.TimUserProfileCache;
import com.dalvotix.ormlite.model.User;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.ext.message.TIMConversationExt;

public class Conversation {
    private TIMConversation timConversation;
    private TIMConversationExt timConversationExt;
    private String lastMsg;
    private long lastTimeStamp;

    public Conversation(TIMConversation timConversation) {
        this.timConversation = timConversation;
    }

    public TIMConversation getTimConversation() {
        return timConversation;
    }

    /**
     * Reads from the extension object, which getTimConversationExt builds on the first call.
     */
    public long getUnread() {
        return getTimConversationExt().getUnreadMessageNum();
    }


    /**
     * Returns null while the profile cache has no user for this peer; getName follows the same
     * rule.
     */
    public String getAvatar() {
        User user = TimUserProfileCache.INS.getUser(getPeer());
        return user == null ? null : user.getAvatar();
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public String getName() {
        User user = TimUserProfileCache.INS.getUser(getPeer());
        return user == null ? null : user.getNickName();
    }

    public void setLastTimeStamp(long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public String getPeer() {
        return timConversation.getPeer();
    }

    /**
     * Built once on first use and then reused for every later call on this conversation.
     */
    public TIMConversationExt getTimConversationExt() {
        if (timConversationExt == null) {
            timConversationExt = new TIMConversationExt(timConversation);
        }
        return timConversationExt;
    }
}
