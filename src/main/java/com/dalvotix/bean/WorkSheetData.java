package com.dalvotix.bean;

import java.util.List;

public class WorkSheetData {
    private SheetBean sheetBean;

    public SheetBean getSheetBean() {
        return sheetBean;
    }

    public static class SheetBean {
        private List<Work> works;
        private String comments;

        public List<Work> getWorks() {
            return works;
        }

        public String getComments() {
            return comments;
        }
    }
}
