/*
 * Describes one banner: an id, an image string, a type string and nested attributes that carry a
 * URL.
 */
package com.dalvotix.bean;

public class Banner {
    private String id;
    private String image;
    private String type;
    private AttributesBean attributes;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public AttributesBean getAttributes() {
        return attributes;
    }

    /**
     * Wraps the URL in its own object, so reaching it takes a null check on attributes first.
     */
    public static class AttributesBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
