/*
 * Reply that starts an upload: a task id plus a presigned target with its URL and form data.
 */
package com.dalvotix.bean;

import java.util.List;

public class UploadTask {
    private String taskId;
    private Presigned presigned;

    public String getTaskId() {
        return taskId;
    }

    public Presigned getPresigned() {
        return presigned;
    }

    public static class Presigned {
        private String url;
        /**
         * Each form entry is a String array, held as it was received.
         */
        private List<String[]> formData;

        public String getUrl() {
            return url;
        }

        public List<String[]> getFormData() {
            return formData;
        }
    }
}
