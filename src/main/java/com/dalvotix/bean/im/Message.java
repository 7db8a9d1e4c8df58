/*
 * Wraps a Tencent IM message. The timestamp and send status are read directly from the SDK
 * message. The type, text and parsed CustomMsg are plain fields that callers fill after inspecting
 * the message. The extension object is built lazily and then cached.
 */
package com.dalvotix.bean.im;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;

public class Message {
    private MessageType type;
    private TIMMessage timMessage;
    private TIMMessageExt timMessageExt;
    private String msgText;
    private CustomMsg customMsg;

    public Message(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    /**
     * Created on the first call and cached, so later calls return the same wrapper for this
     * message.
     */
    public TIMMessageExt getTimMessageExt() {
        if (timMessageExt == null) {
            timMessageExt = new TIMMessageExt(timMessage);
        }
        return timMessageExt;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getMsgText() {
        return msgText;
    }

    /**
     * Returns the value from TIMMessage.timestamp() unchanged, with no unit conversion.
     */
    public long getTimeStamp() {
        return timMessage.timestamp();
    }

    public void setCustomMsg(CustomMsg customMsg) {
        this.customMsg = customMsg;
    }

    public CustomMsg getCustomMsg() {
        return customMsg;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public TIMMessageStatus getStatus() {
        return timMessage.status();
    }

    public TIMMessage getTimMessage() {
        return timMessage;
    }
}
