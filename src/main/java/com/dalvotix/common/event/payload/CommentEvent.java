/*
 * Event payload pairing a string value with a Comment object; the constructor fills both through
 * the setters, and either can be replaced later.
 */
package com.dalvotix.common.event.payload;

import com.dalvotix.bean.Comment;

public class CommentEvent extends BaseEvent {
    public CommentEvent(String value, Comment comment) {
        super();
        setValue(value);
        setComment(comment);
    }
    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
