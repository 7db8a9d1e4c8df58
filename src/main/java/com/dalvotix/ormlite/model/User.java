/*
 * Describes a user both as Gson reads it from the server and as ORMLite stores it in the user
 * table, keyed by a string id. Most fields are plain columns with getters and setters. Three
 * fields, verified, facebookName and preferenceConf, have no column and live only in memory.
 * getPreferenceConf ties the user to a UserConf through UserConfDao by the same id, loading it
 * when none is held and keeping its id in step with this user's.
 */
package com.dalvotix.ormlite.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvotix.bean.VerifiedBean;
import com.dalvotix.ormlite.dao.UserConfDao;
import com.dalvotix.ormlite.parent.BaseModel;

/**
 * A user as the server sends it and as the "user" table keeps it. The id comes as "userId" in
 * JSON ("id" is a list cursor in FollowAbleUser). The preference switches live in the user_conf
 * table under the same id.
 */
@DatabaseTable(tableName = "user")
public class User extends BaseModel<String> {

    /**
     * Gson fills this from the JSON key userId, not id. ORMLite uses it as the primary key of the
     * row and the column may not be null.
     */
    @SerializedName("userId")
    @DatabaseField(columnName = "id", canBeNull = false, id = true, unique = true)
    private String id;

    @DatabaseField(columnName = "avatar")
    private String avatar;

    @DatabaseField(columnName = "nick_name")
    private String nickName;

    @DatabaseField(columnName = "sex")
    private String sex;

    @DatabaseField(columnName = "birth")
    private String birth;

    @DatabaseField(columnName = "sign")
    private String sign;

    @DatabaseField(columnName = "mobile")
    private String mobile;

    /**
     * A primitive, so a user parsed from JSON without this key reads false, the same as the column
     * default.
     */
    @DatabaseField(columnName = "pwd_set", defaultValue = "false")
    private boolean pwdSet;

    /**
     * The int counters default to 0 both as Java primitives and in their columns, so a missing
     * value reads as zero, never as null.
     */
    @DatabaseField(columnName = "following_count", defaultValue = "0")
    private int followingCount;

    @DatabaseField(columnName = "follower_count", defaultValue = "0")
    private int followerCount;

    @DatabaseField(columnName = "view_count", defaultValue = "0")
    private int viewCount;

    @DatabaseField(columnName = "gold", defaultValue = "0")
    private int gold;

    @DatabaseField(columnName = "work_count", defaultValue = "0")
    private int workCount;

    @DatabaseField(columnName = "work_chorus_start", defaultValue = "0")
    private int workChorusStart;

    /**
     * The first of two parallel sets of four strings (icon, name, logo, alias); the
     * wealth_hierarchy_* columns below repeat the same shape for the second set.
     */
    @DatabaseField(columnName = "hierarchy_icon")
    private String hierarchyIcon;

    @DatabaseField(columnName = "hierarchy_name")
    private String hierarchyName;

    @DatabaseField(columnName = "hierarchy_logo")
    private String hierarchyLogo;

    @DatabaseField(columnName = "hierarchy_alias")
    private String hierarchyAlias;

    @DatabaseField(columnName = "wealth_hierarchy_icon")
    private String wealthHierarchyIcon;

    @DatabaseField(columnName = "wealth_hierarchy_name")
    private String wealthHierarchyName;

    @DatabaseField(columnName = "wealth_hierarchy_logo")
    private String wealthHierarchyLogo;

    @DatabaseField(columnName = "wealth_hierarchy_alias")
    private String wealthHierarchyAlias;

    /**
     * popularity and consumeCoins are long, unlike the int counters above, so they hold totals
     * beyond the int range.
     */
    @DatabaseField(columnName = "popularity", defaultValue = "0")
    private long popularity;

    @DatabaseField(columnName = "consume_coins", defaultValue = "0")
    private long consumeCoins;

    /**
     * Location is kept as codes plus display names, each a separate nullable text column.
     */
    @DatabaseField(columnName = "country_code")
    private String countryCode;

    @DatabaseField(columnName = "country_abbr")
    private String countryAbbr;

    @DatabaseField(columnName = "country_name")
    private String countryName;

    @DatabaseField(columnName = "city_code")
    private String cityCode;

    @DatabaseField(columnName = "city_name")
    private String cityName;

    private VerifiedBean verified;

    private String facebookName;

    /**
     * Cached conf, filled lazily by getPreferenceConf and held only in memory.
     */
    private UserConf preferenceConf;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Never null: the conf the server sent, else the one stored for this user, else a new one
     * with every switch on. Its id is always this user's id, so UserConfDao can store it.
     */
    public UserConf getPreferenceConf() {
        // The database is queried only while no conf is held and the id is known; after that every
        // call reuses the cached object.
        if (preferenceConf == null && id != null) {
            preferenceConf = UserConfDao.getInstance().queryForId(id);
        }
        // Reached when the id is null or the query yields nothing, so callers never need a null
        // check.
        if (preferenceConf == null) {
            preferenceConf = new UserConf();
        }
        // Reassigned on every call, so a conf parsed from JSON without an id, or one cached before
        // setId changed this user's id, is keyed to the current id; with a null user id the conf's
        // id is null too.
        preferenceConf.setId(id);
        return preferenceConf;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean getPwdSet() {
        return pwdSet;
    }

    public void setPwdSet(boolean pwdSet) {
        this.pwdSet = pwdSet;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getWorkCount() {
        return workCount;
    }

    public void setWorkCount(int workCount) {
        this.workCount = workCount;
    }

    public int getWorkChorusStart() {
        return workChorusStart;
    }

    public void setWorkChorusStart(int workChorusStart) {
        this.workChorusStart = workChorusStart;
    }

    public String getHierarchyIcon() {
        return hierarchyIcon;
    }

    public String getHierarchyLogo() {
        return hierarchyLogo;
    }

    public String getWealthHierarchyIcon() {
        return wealthHierarchyIcon;
    }

    public String getWealthHierarchyLogo() {
        return wealthHierarchyLogo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryAbbr() {
        return countryAbbr;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public VerifiedBean getVerified() {
        return verified;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }
}
