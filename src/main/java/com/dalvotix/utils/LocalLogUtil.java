/*
 * Singleton whose log method does nothing with the message.
 */
package com.dalvotix.utils;

import java.io.FileWriter;

public enum LocalLogUtil {


    INS;

    private FileWriter writer;

    public void log(String msg) {
    }

}
