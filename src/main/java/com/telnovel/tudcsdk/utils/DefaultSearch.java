/*
 * Maps a search string to a section key. A string whose first character is an ASCII letter yields
 * the whole string upper-cased in the default locale. Any other string, including an empty or null
 * one, yields "|".
 */
package com.telnovel.tudcsdk.utils;

import android.text.TextUtils;

public class DefaultSearch extends SearchFilter {

    private static final long serialVersionUID = 1L;

    @Override
    public String getSectionKey(String searchString) {
        char indexChar = getIndexChar(searchString);
        if ('#' == indexChar) {
            return "|";
        } else {
            return (searchString.toUpperCase());
        }
    }

    public char getIndexChar(String searchString) {
        if (!TextUtils.isEmpty(searchString)) {
            char ch = searchString.charAt(0);
            if (ch >= 'A' && ch <= 'Z') {
                return ch;
            }
            if (ch >= 'a' && ch <= 'z') {
                // ASCII lower-case and upper-case letters differ by 32, so 'b' (98) becomes 'B'
                // (66). Non-ASCII letters fall through to '#'.
                return ch -= 32;
            }
        }
        return '#';
    }

}
