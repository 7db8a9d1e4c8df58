/*
 * Wrapper holding a reply's list of works.
 */
package com.dalvotix.bean;

import java.util.List;

public class WorkList {
    private List<Work> works;

    public List<Work> getWorks() {
        return works;
    }
}
