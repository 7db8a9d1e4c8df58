/*
 * Holder whose nested workData wraps one Work.
 */
package com.dalvotix.bean;

public class WorkResponse {


    public static class workData {
        private Work work;

        public Work getWork() {
            return work;
        }
    }
}
