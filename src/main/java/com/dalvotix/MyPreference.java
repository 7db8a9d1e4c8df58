/*
 * Wraps one private SharedPreferences file in an enum singleton and exposes typed getters and
 * setters for device, login, update, nationality, location and UI-flag state. Most setters go
 * through small put helpers, and each helper opens its own editor and calls apply, so a save that
 * writes several keys is not atomic. Getters read with fixed defaults, and these defaults decide
 * what callers see before anything has been saved. The file is opened in the enum constructor, so
 * the application instance must exist before INS is first touched.
 */
package com.dalvotix;

import android.content.Context;
import android.content.SharedPreferences;

import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.bean.PayPalBean;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.bean.UpdateBean;
import com.dalvotix.utils.DisplayUtils;

public enum MyPreference {
    INS;

    private SharedPreferences mPreferences;

    /**
     * Runs once, on first access to INS, and opens the file named sing_plus through
     * MainApplication.getInstance(), so it relies on that call returning the live application.
     */
    MyPreference() {
        mPreferences = MainApplication.getInstance().getSharedPreferences("sing_plus", Context.MODE_PRIVATE);
    }

    /**
     * Each put helper writes a single key with apply(), which updates memory at once and writes to
     * disk in the background.
     */
    private void putString(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void putInt(String key, Integer value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    private int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    public String getDeviceId() {
        return getString("device_id", null);
    }

    public void setMixMaskShown(boolean shown) {
        putBoolean("mix_mask_shown", shown);
    }

    public boolean isMixMaskShown() {
        return getBoolean("mix_mask_shown", false);
    }

    public void setCurrentLoggedInUserId(String uid) {
        putString("current_logged_in_user_id", uid);
    }

    public String getCurrentLoggedInUserId() {
        return getString("current_logged_in_user_id", null);
    }

    public void setLastLoggedInUserId(String uid) {
        putString("last_logged_in_user_id", uid);
    }

    /**
     * The unset default null is passed to ValidationUtils.isNonEmptyString, so the answer depends
     * only on whether a usable id was stored.
     */
    public boolean hasLastLoggedInUserId() {
        return ValidationUtils.isNonEmptyString(getString("last_logged_in_user_id", null));
    }

    public void setPopWindowAdShowDay(int day) {
        putInt("pop_window_ad_show_day", day);
    }

    public int getPopWindowAdShowDay() {
        // -1 means no day has been stored yet.
        return getInt("pop_window_ad_show_day", -1);
    }

    /**
     * The key is built per user, so uid "42" gives the key "42_is_new_user".
     */
    public void setNewUserFlag(String uid, boolean isNew) {
        putBoolean(uid + "_is_new_user", isNew);
    }

    /**
     * Writes five fields under the generic keys name, countryCode, displayCode, nationalityId and
     * shortX, each in a separate apply. A null field clears its key, because putString with a null
     * value acts as a remove.
     */
    public void saveNationality(Nationalitie nationalitie) {
        putString("name", nationalitie.getName());
        putString("countryCode", nationalitie.getCountryCode());
        putString("displayCode", nationalitie.getDisplayCode());
        putString("nationalityId", nationalitie.getNationalityId());
        putString("shortX", nationalitie.getShortX());

    }

    public Nationalitie loadNationality() {
        // Returns null unless both countryCode and name are non-empty, so a partly saved
        // nationality reads back as absent. The other three fields fall back to empty strings.
        if (getString("countryCode", "").isEmpty() || getString("name", "").isEmpty()) {
            return null;
        }
        Nationalitie nationalitie = new Nationalitie();
        nationalitie.setName(getString("name", ""));
        nationalitie.setCountryCode(getString("countryCode", ""));
        nationalitie.setDisplayCode(getString("displayCode", ""));
        nationalitie.setNationalityId(getString("nationalityId", ""));
        nationalitie.setShortX(getString("shortX", ""));
        return nationalitie;
    }

    /**
     * Saves the open flag and the url under separate keys; a null url clears the stored one.
     */
    public void savePayPalBean(PayPalBean bean) {
        putBoolean("pay_pal_is_on", bean.isOpen());
        putString("pay_pal_url", bean.getUrl());
    }

    /**
     * Always returns a new bean, never null. Before any save, it comes back closed with a null
     * url.
     */
    public PayPalBean loadPayPalBean() {
        PayPalBean payPalBean = new PayPalBean();
        payPalBean.setOpen(getBoolean("pay_pal_is_on", false));
        payPalBean.setUrl(getString("pay_pal_url", null));
        return payPalBean;
    }

    /**
     * Stores the three update flags, then stores the tip strings only when tips are present, so a
     * response without tips keeps the earlier version, tips and urls. It ends by recording the
     * running app's version code, which BaseActivity compares with the running version before it
     * shows a forced update dialog.
     */
    public void saveUpdateBean(UpdateBean updateBean) {
        //force update
        putBoolean("update_is_force_update", updateBean.isForceUpdate());
        //recommend update
        putBoolean("update_is_recommend_update", updateBean.isRecommendUpdate());
        //force url
        putBoolean("update_is_url_force", updateBean.isUrlForce());
        UpdateBean.UpdateTipsBean updateTips = updateBean.getUpdateTips();
        if (updateTips != null) {
            putString("update_version", updateTips.getVersion());
            putString("update_tips", updateTips.getTips());
            putString("update_url", updateTips.getUrl());
            putString("update_apk_url", updateTips.getApkUrl());
        }
        putInt("update_check_version", DisplayUtils.getAppVersionCode(MainApplication.getInstance()));
    }

    public void setUpdateShown(String versionName) {
        putString("update_shown", versionName);
    }

    /**
     * Always attaches a tips object even when none was saved, leaving its four strings null, so
     * callers cannot detect missing tips by checking the tips object for null.
     */
    public UpdateBean loadUpdateBean() {
        UpdateBean updateBean = new UpdateBean();
        updateBean.setForceUpdate(getBoolean("update_is_force_update", false));
        updateBean.setUrlForce(getBoolean("update_is_url_force", false));
        updateBean.setRecommendUpdate(getBoolean("update_is_recommend_update", false));
        UpdateBean.UpdateTipsBean updateTipsBean = new UpdateBean.UpdateTipsBean();
        updateTipsBean.setVersion(getString("update_version", null));
        updateTipsBean.setTips(getString("update_tips", null));
        updateTipsBean.setUrl(getString("update_url", null));
        updateTipsBean.setApkUrl(getString("update_apk_url", null));
        updateBean.setUpdateTips(updateTipsBean);
        return updateBean;
    }

    /**
     * Returns 0 until saveUpdateBean has run once.
     */
    public int getUpdateCheckVersion() {
        return getInt("update_check_version", 0);
    }

    public String getUpdateShown() {
        return getString("update_shown", null);
    }

    public void setClientLocationGot(boolean got) {
        putBoolean("client_location_got", got);
    }

    public boolean isClientLocationGot() {
        return getBoolean("client_location_got", false);
    }

    public void setClientLocationDay(int day) {
        putInt("client_location_day", day);
    }

    /**
     * Uses its own editor instead of putString, but the result is the same single apply.
     */
    public void setTopics(String topics) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("topics", topics);
        editor.apply();
    }

    /**
     * A null location is ignored, and all present fields go into one editor and one apply.
     * Latitude and longitude are written only when ValidationUtils.isValidNumber accepts the
     * latitude; a longitude it rejects is stored as an empty string. Country code and abbreviation
     * are skipped when empty, so earlier values stay in place.
     */
    public void saveLocation(MideNixLocation location) {
        if (location == null) {
            return;
        }
        SharedPreferences.Editor edit = mPreferences.edit();
        if (ValidationUtils.isValidNumber(location.getLatitude())) {
            edit.putString("location_latitude", ValidationUtils.isValidNumber(location.getLatitude()) ? location.getLatitude() + "" : "");
            edit.putString("location_longitude", ValidationUtils.isValidNumber(location.getLongitude()) ? location.getLongitude() + "" : "");
        }
        if (ValidationUtils.isNonEmptyString(location.getCountryCode())) {
            edit.putString("location_countryCode", location.getCountryCode());
        }
        if (ValidationUtils.isNonEmptyString(location.getAbbreviation())) {
            edit.putString("location_abbreviation", location.getAbbreviation());
        }
        edit.apply();
    }

    /**
     * Parses the stored coordinate strings with Double.valueOf, so "31.2" becomes 31.2, while an
     * empty or missing value becomes 0.0. Stored text that is not a number throws
     * NumberFormatException. A missing country code or abbreviation comes back as an empty string.
     */
    public MideNixLocation loadLocation() {
        MideNixLocation mideNixLocation = new MideNixLocation();
        String latitude = mPreferences.getString("location_latitude", "");
        String longitude = mPreferences.getString("location_longitude", "");
        mideNixLocation.setLatitude(ValidationUtils.isNonEmptyString(latitude) ? Double.valueOf(latitude).doubleValue() : 0.0);
        mideNixLocation.setLongitude(ValidationUtils.isNonEmptyString(longitude) ? Double.valueOf(longitude).doubleValue() : 0.0);
        mideNixLocation.setCountryCode(mPreferences.getString("location_countryCode", ""));
        mideNixLocation.setAbbreviation(mPreferences.getString("location_abbreviation", ""));
        return mideNixLocation;
    }

    public String getTopics() {
        return mPreferences.getString("topics", "");
    }

    public void setRemoteCountryShortName(String countryShortName) {
        putString("remote_countryShortName", countryShortName);
    }

    public String getRemoteCountryShortName() {
        return getString("remote_countryShortName", "");
    }

    public void setMobileCountryShortName(String mobileCountryShortName) {
        putString("mobile_countryShortName", mobileCountryShortName);
    }

    public String getMobileCountryShortName() {
        return getString("mobile_countryShortName", "");
    }

    /**
     * Defaults to 4097, the id that AuthorityFactory maps to FacebookAuthHandler, so an unset user
     * system selects Facebook.
     */
    public int getSpUserSystem() {
        return mPreferences.getInt("sp_user_system", 4097);
    }

    public void setSpUserSystem(int system) {
        putInt("sp_user_system", system);
    }

    public void setTudcOpenId(String openId) {
        putString("tudc_open_id", openId);
    }

    /**
     * One-way flag: its setter can only write true.
     */
    public boolean isGuideDialogShown() {
        return getBoolean("guide_dialog_shown", false);
    }

    public void setGuideDialogShown() {
        putBoolean("guide_dialog_shown", true);
    }

    public void setSelfLanguage(String language) {
        putString("self_language", language);
    }

    /**
     * Returns "en" when no language has been set.
     */
    public String getSelfLanguage() {
        return getString("self_language", "en");
    }

    public boolean isGuideWorkDownloadDialogShown() {
        return getBoolean("guide_work_download_dialog_shown", false);
    }

    public void setGuideWorkDownloadDialogShown() {
        putBoolean("guide_work_download_dialog_shown", true);
    }
}
