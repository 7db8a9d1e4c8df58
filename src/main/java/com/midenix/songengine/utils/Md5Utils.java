/*
 * Computes MD5 digests of strings and returns them as 32 hex characters, lowercase unless upper
 * case is requested.
 */
package com.midenix.songengine.utils;

import java.security.MessageDigest;

public class Md5Utils {

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String md5(String str) {
        return md5WithEncoding(str, "utf-8", false);
    }

    /**
     * If hashing or encoding throws, for example on an unsupported charset name, the input string
     * itself is returned, upper-cased when toUpper is set.
     */
    public static String md5WithEncoding(String str, String charset, boolean toUpper) {
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes(charset));
            result = bytesToHex(md.digest());
        } catch (Exception e) {
            result = str;
            e.printStackTrace();
        }
        result = toUpper ? result.toUpperCase() : result;
        return result;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }

    /**
     * Bytes are signed, so a negative value is shifted into 0 to 255 first. Example: -1 becomes
     * 255, which gives "ff"; 10 gives "0a". The output is always two characters.
     */
    private static String byteToHex(byte bt) {
        int t = bt;
        if (t < 0) {
            t += 256;
        }

        int d1 = t / 16;
        int d2 = t % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }
}
