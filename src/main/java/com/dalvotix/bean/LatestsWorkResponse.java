/*
 * Extends BaseResponse with a LatestsWorkData payload whose latests list holds FollowingsWork
 * items.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class LatestsWorkResponse extends BaseResponse {

    private LatestsWorkData data;

    public void setData(LatestsWorkData data) {
        this.data = data;
    }

    public LatestsWorkData getData() {
        return data;
    }


    /**
     * Static nested, so it is created without an outer instance and referenced from outside as
     * LatestsWorkResponse.LatestsWorkData. Its list is kept by reference.
     */
    public static class LatestsWorkData {
        private ArrayList<FollowingsWork> latests;

        public ArrayList<FollowingsWork> getLatests() {
            return latests;
        }

        public void setLatests(ArrayList<FollowingsWork> latests) {
            this.latests = latests;
        }

    }

}
