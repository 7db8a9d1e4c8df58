/*
 * Wraps a list of Comment objects; the class never assigns the list.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class CommentsData {
    private ArrayList<Comment> comments;

    public ArrayList<Comment> getComments() {
        return comments;
    }
}
