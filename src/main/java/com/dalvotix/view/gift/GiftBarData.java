/*
 * Holds one gift send as fields filled by setters, with getters under the names its different
 * readers use. getCount and getAmount both read the quantity, and getPrice and getCoins both read
 * the unit worth, so each pair always agrees. getCount and getPrice are the GiftItem pair.
 * animationType, animationUrl and senderId have setters but no getter here.
 */
package com.dalvotix.view.gift;

/**
 * One gift send as the gift bar, the show view and the work counters use it: the gift, how many
 * and their unit worth in coins, and who sent it.
 */
public class GiftBarData implements GiftItem {

    private String animationType;
    private String animationUrl;
    private String giftName;
    private String iconUrl;
    private int quantity;
    /**
     * Worth is per gift, so a send's total is quantity times worth; 3 gifts at 10 coins make 30.
     */
    private int worth;
    private String senderId;
    private String senderNickName;
    private String senderAvatar;

    public void setAnimationType(String animationType) {
        this.animationType = animationType;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * The gift image is the icon URL set by setIconUrl.
     */
    public String getGiftImageUrl() {
        return iconUrl;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int getCount() {
        return quantity;
    }

    public int getAmount() {
        return quantity;
    }

    public void setWorth(int worth) {
        this.worth = worth;
    }

    public int getCoins() {
        return worth;
    }

    @Override
    public int getPrice() {
        return worth;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    public String getNickname() {
        return senderNickName;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getAvatarUrl() {
        return senderAvatar;
    }
}
