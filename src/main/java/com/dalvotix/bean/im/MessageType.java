/*
 * Kinds assigned to a Message through setType; there are five constants, including one named
 * unknown.
 */
package com.dalvotix.bean.im;

public enum MessageType {
    text, notificationImage, notificationText, collab_invite, unknown
}
