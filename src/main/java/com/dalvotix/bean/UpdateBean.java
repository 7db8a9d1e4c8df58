/*
 * Bean describing an available app update: three boolean flags and an optional UpdateTipsBean with
 * version, tips text and two URLs. Every field has a setter, so an UpdateBean can be built locally
 * as well as read from a reply.
 */
package com.dalvotix.bean;

public class UpdateBean {
    /**
     * The three flags are independent booleans; nothing in this class stops more than one of them
     * being true at the same time.
     */
    private boolean forceUpdate;
    private boolean recommendUpdate;
    private boolean urlForce;
    /**
     * May be null when the reply carries no tips; check it before reading the version or URLs.
     */
    private UpdateTipsBean updateTips;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isRecommendUpdate() {
        return recommendUpdate;
    }

    public void setRecommendUpdate(boolean recommendUpdate) {
        this.recommendUpdate = recommendUpdate;
    }

    public boolean isUrlForce() {
        return urlForce;
    }

    public void setUrlForce(boolean urlForce) {
        this.urlForce = urlForce;
    }

    public UpdateTipsBean getUpdateTips() {
        return updateTips;
    }

    public void setUpdateTips(UpdateTipsBean updateTips) {
        this.updateTips = updateTips;
    }

    /**
     * Version, tips text, url and apkUrl for the update, all plain strings with getters and
     * setters.
     */
    public static class UpdateTipsBean {
        private String version;
        private String tips;
        private String url;
        private String apkUrl;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }
    }
}
