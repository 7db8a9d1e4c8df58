/*
 * Error kinds for custom IM messages; the two constants are invalidUser and invalidMsg.
 */
package com.dalvotix.bean.im;

public enum CustomMsgError {
    invalidUser, invalidMsg
}
