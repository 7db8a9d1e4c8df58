/*
 * Maps one row of user_conf, which holds a user's notification and privacy switches under a string
 * id that the caller supplies. UserConfDao saves a UserConf only if its id passes the non-empty
 * check, and it passes the whole object to update. Every flag is therefore written on each save.
 * Each switch starts as true, both as the Java initializer and as the column default, so a newly
 * built object and a row without the value both read as enabled.
 */
package com.dalvotix.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvotix.ormlite.parent.BaseModel;

@DatabaseTable(tableName = "user_conf")
public class UserConf extends BaseModel<String> {

    /**
     * id = true makes this the primary key rather than a generated one, so the same id always
     * addresses the same settings row.
     */
    @DatabaseField(columnName = "id", canBeNull = false, id = true, unique = true)
    private String id;

    /**
     * The notify_ switches and privacy_unfollowed_msg below all follow this same pattern of a true
     * default in Java and in the column.
     */
    @DatabaseField(columnName = "notify_followed", defaultValue = "true")
    private Boolean notifyFollowed = true;

    @DatabaseField(columnName = "notify_favourite", defaultValue = "true")
    private Boolean notifyFavourite = true;

    @DatabaseField(columnName = "notify_comment", defaultValue = "true")
    private Boolean notifyComment = true;

    @DatabaseField(columnName = "notify_gift", defaultValue = "true")
    private Boolean notifyGift = true;

    @DatabaseField(columnName = "notify_im_msg", defaultValue = "true")
    private Boolean notifyImMsg = true;

    @DatabaseField(columnName = "notify_recommend", defaultValue = "true")
    private Boolean notifyRecommend = true;

    /**
     * Stored as a boxed Boolean like the other switches, so a setter call with null replaces the
     * true initializer on this object.
     */
    @DatabaseField(columnName = "privacy_unfollowed_msg", defaultValue = "true")
    private Boolean privacyUnfollowedMsg = true;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public Boolean getNotifyFollowed() {
        return notifyFollowed;
    }

    public void setNotifyFollowed(Boolean notifyFollowed) {
        this.notifyFollowed = notifyFollowed;
    }

    public Boolean getNotifyFavourite() {
        return notifyFavourite;
    }

    public void setNotifyFavourite(Boolean notifyFavourite) {
        this.notifyFavourite = notifyFavourite;
    }

    public Boolean getNotifyComment() {
        return notifyComment;
    }

    public void setNotifyComment(Boolean notifyComment) {
        this.notifyComment = notifyComment;
    }

    public Boolean getNotifyGift() {
        return notifyGift;
    }

    public void setNotifyGift(Boolean notifyGift) {
        this.notifyGift = notifyGift;
    }

    public Boolean getNotifyImMsg() {
        return notifyImMsg;
    }

    public void setNotifyImMsg(Boolean notifyImMsg) {
        this.notifyImMsg = notifyImMsg;
    }

    public Boolean getNotifyRecommend() {
        return notifyRecommend;
    }

    public void setNotifyRecommend(Boolean notifyRecommend) {
        this.notifyRecommend = notifyRecommend;
    }

    public Boolean getPrivacyUnfollowedMsg() {
        return privacyUnfollowedMsg;
    }

    public void setPrivacyUnfollowedMsg(Boolean privacyUnfollowedMsg) {
        this.privacyUnfollowedMsg = privacyUnfollowedMsg;
    }
}
