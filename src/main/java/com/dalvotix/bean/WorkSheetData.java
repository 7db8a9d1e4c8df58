/*
 * Wrapper for a work sheet, holding a list of FollowingsWork and a comments string.
 */
package com.dalvotix.bean;

import java.util.List;

public class WorkSheetData {
    private SheetBean sheetBean;

    public SheetBean getSheetBean() {
        return sheetBean;
    }

    public static class SheetBean {
        private List<FollowingsWork> works;
        private String comments;

        public List<FollowingsWork> getWorks() {
            return works;
        }

        public String getComments() {
            return comments;
        }
    }
}
