/*
 * Describes one gift: an id, a name, two int scores, and nested icon and animation objects. All
 * fields are read-only, and the nested objects can be null.
 */
package com.dalvotix.bean;

public class Gift {
    private String id;
    private String name;
    /**
     * Both worth and popularity are plain ints, so a missing value reads 0 instead of null.
     */
    private int worth;
    private int popularity;
    private IconBean icon;
    private AnimationBean animation;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWorth() {
        return worth;
    }

    public int getPopularity() {
        return popularity;
    }

    public IconBean getIcon() {
        return icon;
    }

    public AnimationBean getAnimation() {
        return animation;
    }

    /**
     * Only the big icon string is kept.
     */
    public static class IconBean {
        private String big;

        public String getBig() {
            return big;
        }
    }

    /**
     * Pairs a type string with the URL of the animation; nothing here checks the type against the
     * URL.
     */
    public static class AnimationBean {
        private String type;
        private String giftUrl;

        public String getType() {
            return type;
        }

        public String getGiftUrl() {
            return giftUrl;
        }
    }
}
