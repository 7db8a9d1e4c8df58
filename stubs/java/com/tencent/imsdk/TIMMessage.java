/*
 * Keeps a message's elements in order, with its conversation, sender, time, status and read flag
 * in package fields. elemsToJson and addElemsFromJson carry the elements through the relay's JSON,
 * with Custom data as Base64, and reading skips entries of any other type.
 */
package com.tencent.imsdk;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's message: its elements and, once sent or received, its conversation,
 * sender, time (epoch seconds), send status and whether it was read.
 */
public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    TIMConversation conversation;
    String sender = "";
    boolean self = true;
    long timestamp;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    boolean read;

    /**
     * 0 when the element was added, 1 for no element.
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    public long timestamp() {
        return timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * The elements as the relay carries them: a JSON array of {"type":"Text","text":...} and
     * {"type":"Custom","desc":...,"data":base64}.
     */
    String elemsToJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (TIMElem elem : elems) {
            JSONObject item = new JSONObject().put("type", elem.getType().name());
            if (elem instanceof TIMTextElem) {
                item.put("text", ((TIMTextElem) elem).getText());
            } else {
                TIMCustomElem custom = (TIMCustomElem) elem;
                item.put("desc", custom.getDesc());
                item.put("data", custom.getData() == null ? "" : Base64.encodeToString(custom.getData(), Base64.NO_WRAP));
            }
            array.put(item);
        }
        return array.toString();
    }

    void addElemsFromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (TIMElemType.Text.name().equals(item.optString("type"))) {
                TIMTextElem text = new TIMTextElem();
                text.setText(item.optString("text"));
                addElement(text);
            } else if (TIMElemType.Custom.name().equals(item.optString("type"))) {
                TIMCustomElem custom = new TIMCustomElem();
                custom.setDesc(item.optString("desc"));
                custom.setData(Base64.decode(item.optString("data"), Base64.NO_WRAP));
                addElement(custom);
            }
        }
    }
}
