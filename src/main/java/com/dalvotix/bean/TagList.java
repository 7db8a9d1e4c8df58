/*
 * Wrapper holding a reply's list of tags.
 */
package com.dalvotix.bean;

import java.util.List;

public class TagList {
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }
}
