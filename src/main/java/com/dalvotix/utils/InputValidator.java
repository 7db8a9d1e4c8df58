/*
 * Static checks on user-entered strings; the regex checks use Matcher.matches, so a pattern must
 * cover the whole input, not just a prefix.
 */
package com.dalvotix.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    public static boolean matchesRegex(String regex, String input){
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(input);
        return match.matches();
    }

    public static boolean isValidId(String id) {
        // Accepts only 4 to 13 ASCII digits, e.g. "12345" but not "123".
        return matchesRegex("^[0-9]{4,13}+", id);
    }

    public static boolean isValidPassword(String password) {
        //字母、数字、符号
        return matchesRegex("^[0-9a-zA-Z~!@#$^&*()=|{}':;'_\\\\\\\"-,\\\\[\\\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]{6,16}$", password);
    }

    /**
     * 验证验证码
     */
    public static boolean isValidCode(String code) {
        return matchesRegex("^[0-9]{4,6}$", code);
    }

    public static boolean isValidTitle(String title) {
        return !title.isEmpty() && title.length() <= 26;
    }

    public static boolean isValidComment(String comment){
        // Because matches needs the whole string, empty and all-whitespace comments are rejected;
        // anything with a visible character up to 140 chars passes.
        return !matchesRegex("^\\s*",comment) && comment.length()<= 140;
    }
}
