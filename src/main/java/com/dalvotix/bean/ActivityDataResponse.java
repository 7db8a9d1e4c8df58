package com.dalvotix.bean;

import java.util.List;

public class ActivityDataResponse extends BaseResponse {
    private ActivityData data;

    public void setData(ActivityData data) {
        this.data = data;
    }

    public ActivityData getData() {
        return data;
    }

    /**
     * This nested class shadows com.dalvotix.bean.ActivityData. Inside this file, ActivityData means
     * this nested type, not the top-level one.
     */
    public static class ActivityData {
        private List<Activity> latests;

        public List<Activity> getLatests() {
            return latests;
        }

        public void setLatests(List<Activity> latests) {
            this.latests = latests;
        }
    }
}
