/*
 * Checks whether a string parses as JSON with Gson's JsonParser, returning false for null or empty
 * input and logging the whole string when parsing fails.
 */
package com.dalvotix.utils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.midenix.songengine.utils.LogUtils;

public class JsonUtil {

    protected final static String TAG = "JsonUtil";


    public static boolean isValidJson(String json) {

        if (json == null || json.length() == 0) {
            return false;
        }
        try {
            JsonParser parser = new JsonParser();
            parser.parse(json);
        } catch (JsonParseException e) {
            LogUtils.error(TAG, "bad json: " + json);
            return false;
        }
        return true;
    }
}
