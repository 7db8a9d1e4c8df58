/*
 * Serializable base for strategies that turn a search string into a section key.
 */
package com.telnovel.tudcsdk.utils;

import java.io.Serializable;

public abstract class SearchFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String getSectionKey(String searchString);

}
