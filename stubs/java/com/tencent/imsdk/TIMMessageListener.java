package com.tencent.imsdk;

import java.util.List;

/**
 * Stand-in for the IM SDK's listener of arriving messages; a listener that answers true keeps
 * them from the listeners added after it.
 */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
