/*
 * Holds a list of MessageRecommend models. setRecommends writes the same messages field that
 * getMessages returns.
 */
package com.dalvotix.bean;

import com.dalvotix.ormlite.model.MessageRecommend;

import java.util.List;

public class MessageRecommendData {

    private List<MessageRecommend> messages;

    public List<MessageRecommend> getMessages() {
        return messages;
    }

    public void setRecommends(List<MessageRecommend> messages) {
        this.messages = messages;
    }
}
