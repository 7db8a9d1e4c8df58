/*
 * Holder for an upload reply; its nested UploadWorkData gives the new work id and URL.
 */
package com.dalvotix.bean;

public class UploadWorkResponse {


    public static class UploadWorkData {
        private String workId;
        private String url;

        public String getWorkId() {
            return workId;
        }

        public String getUrl() {
            return url;
        }
    }
}
