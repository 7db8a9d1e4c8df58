/*
 * Each constant's name() is the string written to a custom message's "type" field.
 */
package com.dalvotix.bean.im;

public enum CustomMsgType {
    text, notification, collab_invite
}
