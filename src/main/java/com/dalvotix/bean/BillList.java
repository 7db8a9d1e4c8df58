/*
 * Wraps a list of bills, each with an id, a name, a long time and an int value.
 */
package com.dalvotix.bean;

import java.util.List;

public class BillList {
    private List<Bill> bills;

    public List<Bill> getBills() {
        return bills;
    }

    /**
     * Read-only: there are no setters, so each field keeps whatever value it was given from
     * outside, or null or 0 otherwise.
     */
    public static class Bill {
        private String billId;
        private String name;
        private long time;
        private int value;

        public String getBillId() {
            return billId;
        }

        public String getName() {
            return name;
        }

        public long getTime() {
            return time;
        }

        public int getValue() {
            return value;
        }
    }
}
