/*
 * Parses and builds the JSON body of custom IM messages. The constructor reads a "type" string and
 * optional "notification" and "work" objects. buildCollabInvite writes the reverse shape for a
 * collaboration invite, using the same ten work keys the constructor reads, so a body built there
 * parses back into the same work fields. The notification and work fields stay null when their
 * JSON objects are absent.
 */
package com.dalvotix.bean.im;

import com.dalvotix.bean.Work;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMsg {
    private String type;
    private Notification notification;
    private Work work;

    /**
     * Throws JSONException only when text is not a JSON object. Missing fields fall back to
     * optString's empty string or optInt's 0 instead of failing. For example, {"type":"text"}
     * gives type "text" with a null notification and a null work.
     */
    public CustomMsg(String text) throws JSONException {
        JSONObject jsonObject = new JSONObject(text);
        setType(jsonObject.optString("type"));
        JSONObject notifyJO = jsonObject.optJSONObject("notification");
        if (notifyJO != null) {
            // Values are passed in the order logo, desc, title, targetUrl.
            Notification notification = new Notification(notifyJO.optString("logo")
                    , notifyJO.optString("desc"), notifyJO.optString("title"), notifyJO.optString("targetUrl"));
            setNotification(notification);
        }
        JSONObject workJO = jsonObject.optJSONObject("work");
        if (workJO != null) {
            Work work = new Work();
            work.setWorkId(workJO.optString("workId"));
            work.setMusicId(workJO.optString("musicId"));
            work.setCover(workJO.optString("cover"));
            work.setMusicName(workJO.optString("musicName"));
            work.setListenNum(workJO.optInt("listenNum"));
            work.setFavouriteNum(workJO.optInt("favouriteNum"));
            work.setArtists(workJO.optString("artists"));
            work.setUserId(workJO.optString("userId"));
            work.setAvatar(workJO.optString("avatar"));
            work.setNickname(workJO.optString("nickname"));
            setWork(work);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public Work getWork() {
        return work;
    }

    public void setWork(Work work) {
        this.work = work;
    }

    /**
     * The "type" value comes from the enum constant's name, so it reads "collab_invite", and no
     * notification object is written. Under org.json, putting a null value removes the key, so a
     * null work field is left out of the body and parses back as an empty string.
     */
    public static JSONObject buildCollabInvite(Work work) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", CustomMsgType.collab_invite.name());

        JSONObject workJO = new JSONObject();
        workJO.put("workId", work.getWorkId());
        workJO.put("musicId", work.getMusicId());
        workJO.put("cover", work.getCover());
        workJO.put("musicName", work.getMusicName());
        workJO.put("listenNum", work.getListenNum());
        workJO.put("favouriteNum", work.getFavouriteNum());
        workJO.put("artists", work.getArtists());
        workJO.put("userId", work.getUserId());
        workJO.put("avatar", work.getAvatar());
        workJO.put("nickname", work.getNickname());

        jsonObject.put("work", workJO);
        return jsonObject;
    }
}
