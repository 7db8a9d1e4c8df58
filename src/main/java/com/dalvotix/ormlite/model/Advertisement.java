/*
 * Maps one advertisement both to a row of the advertisement table and to a Gson JSON object.
 * Fields with @SerializedName read JSON keys that differ from their names: adId for id, image for
 * imgUrl, link for targetUri, startTimestamp, stopTimestamp and type. Other fields use their own
 * names. specImages has no @DatabaseField, so it travels only through JSON and is not kept in the
 * database.
 */
package com.dalvotix.ormlite.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvotix.ormlite.parent.BaseModel;

import java.util.HashMap;

@DatabaseTable(tableName = "advertisement")
public class Advertisement extends BaseModel<String> {

    /**
     * The JSON adId becomes the string primary key, so an advertisement delivered again with the
     * same adId refers to the same row.
     */
    @SerializedName("adId")
    @DatabaseField(columnName = "id", canBeNull = false, id = true, unique = true)
    private String id;

    @DatabaseField(columnName = "title")
    private String title;

    @SerializedName("image")
    @DatabaseField(columnName = "img_url")
    private String imgUrl;

    /**
     * imgPath has its own column and no SerializedName, so the JSON image value fills imgUrl only.
     */
    @DatabaseField(columnName = "img_path")
    private String imgPath;

    @DatabaseField(columnName = "target_uri")
    @SerializedName("link")
    private String targetUri;

    /**
     * The timestamps go to start_time and end_time. Both start at 0 in Java and in the column, and
     * Gson builds the object through its no-argument constructor, so a key missing from the JSON
     * leaves 0.
     */
    @SerializedName("startTimestamp")
    @DatabaseField(columnName = "start_time", defaultValue = "0")
    private Long startTime = 0L;

    @SerializedName("stopTimestamp")
    @DatabaseField(columnName = "end_time", defaultValue = "0")
    private Long endTime = 0L;

    /**
     * With no DatabaseField, these images are lost when the object is written to the database and
     * read back.
     */
    private HashMap<String, String> specImages;

    /**
     * downloaded, needLogin and shown have no SerializedName and default to false, both in Java
     * and in their columns.
     */
    @DatabaseField(columnName = "downloaded", defaultValue = "false")
    private Boolean downloaded = false;

    @DatabaseField(columnName = "need_login", defaultValue = "false")
    private Boolean needLogin = false;

    @DatabaseField(columnName = "shown", defaultValue = "false")
    private Boolean shown = false;

    /**
     * The JSON type key fills this string field, whose default is "0".
     */
    @SerializedName("type")
    @DatabaseField(columnName = "advertisement_type", defaultValue = "0")
    private String advertisementType = "0";

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    public Boolean getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(Boolean needLogin) {
        this.needLogin = needLogin;
    }

    public Boolean getShown() {
        return shown;
    }

    public void setShown(Boolean shown) {
        this.shown = shown;
    }

    public String getAdvertisementType() {
        return advertisementType;
    }

    public void setAdvertisementType(String advertisementType) {
        this.advertisementType = advertisementType;
    }

    public HashMap<String, String> getSpecImages() {
        return specImages;
    }

    public void setSpecImages(HashMap<String, String> specImages) {
        this.specImages = specImages;
    }

}
