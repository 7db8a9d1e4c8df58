/*
 * Reports whether a path names something that exists on disk, answering false for null or blank
 * paths and when the lookup throws.
 */
package com.dalvotix.view.photopicker.utils;

import com.midenix.songengine.utils.LogUtils;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String filePath) {
        if (filePath == null || filePath.trim().length() <= 0) {
            return false;
        }
        boolean exists;
        try {
            File file = new File(filePath);
            exists = file.exists();
        }catch (Exception e){
            return false;
        }
        if (!exists) {
            return false;
        }
        LogUtils.error("TMG", filePath + "file not exists");
        return true;
    }
}
