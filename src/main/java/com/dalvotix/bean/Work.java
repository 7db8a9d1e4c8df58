/*
 * Holds one recording's data as fields with getters and setters: ids, media links, author fields,
 * counters, chorus info, gift totals and flags. getAuthor links the flat userId, nickname and
 * avatar fields to the nested FollowAbleUser by filling its gaps when it is read, and getShareLink
 * routes the stored link through HttpClientFactory. The comments list is transient, so Java
 * serialization skips it. FavouritesBean is a small nested holder of a user id and an avatar.
 */
package com.dalvotix.bean;

import com.dalvotix.HttpClientFactory;
import com.dalvotix.ormlite.model.User;

import java.io.Serializable;
import java.util.ArrayList;

public class Work implements Serializable {
    /**
     * Primitive booleans default to false, and their getters keep the is prefix: isIsFavourite,
     * isIsFollow and isIsPrivate.
     */
    private boolean isFavourite;
    private boolean isFollow;
    private boolean isPrivate;
    private boolean noAccompaniment;
    /**
     * Java serialization drops this list, so a deserialized Work reads null here until setComments
     * runs again.
     */
    private transient ArrayList<CommentGift.DataBean.CommentsBean> comments;
    private String workId;								// 歌曲id（录音id）
    private String musicId;                                //配乐id
    private String resource;                            //资源url
    private String cover;								// 封面
    private String userId;                                //录音用户id
    private String avatar;								// 头像地址
    private String nickname;							// 昵称
    private int followerCount;							// 粉丝数
    private String lyric;								// 歌词片段
    private String description;							// 录制者说
    /**
     * Stored as text, while pubTimestamp is a separate long; nothing here keeps the two in step.
     */
    private String publishDate;
    private int listenNum;								// 听
    private int favouriteNum;							// 赞
    private int commentNum;                            // 评 （留言数）
    private int transmitNum;                            // 转 （分享数）
    private String musicName;							// 歌曲名称
    private String artists;
    /**
     * A list of ormlite User entries kept apart from the giftCoins and giftAmount counters;
     * nothing links its size to them.
     */
    private ArrayList<User> gifts;
    private ArrayList<String> slides;
    /**
     * Read it through getAuthor, which creates and patches this object; setAuthor stores whatever
     * it is given, including null.
     */
    private FollowAbleUser author;
    private int status;
    private String shareLink;
    private int duration;
    private long pubTimestamp;
    /**
     * chorusType, chorusStartInfo and chorusJoinInfo are independent fields, and nothing here
     * checks that the info objects match the type.
     */
    private int chorusType;
    private ChorusStartInfo chorusStartInfo;
    private ChorusJoinInfo chorusJoinInfo;
    private int giftCoins;
    private int giftAmount;
    private String hierarchyName;
    private String hierarchyIcon;
    private int popularity;
    private VerifiedBean verified;


    // Builds the author from this work's own user fields when it is missing or incomplete
    public FollowAbleUser getAuthor() {
        // With no author, a new FollowAbleUser is built and kept in the field, so later reads
        // return that same object; for example, userId u1 and nickname n1 give an author with id
        // u1 and nickName n1.
        if (author == null) {
            author = new FollowAbleUser();
            author.setId(getUserId());
            author.setNickName(getNickname());
            author.setAvatar(getAvatar());
        } else {
            if (author.getId() == null) {
                author.setId(getUserId());
            }
            if (author.getNickName() == null) {
                author.setNickName(getNickname());
            }
            if (author.getAvatar() == null) {
                author.setAvatar(getAvatar());
            }
        }
        // The getter writes into the stored author, so once copied, those values stay even if
        // userId, nickname or avatar change later.
        return author;
    }

    /**
     * A null here makes the next getAuthor build a fresh author; a non-null one has its null
     * fields filled on that read.
     */
    public void setAuthor(FollowAbleUser author) {
        this.author = author;
    }

    public boolean isNoAccompaniment() {
        return noAccompaniment;
    }

    public void setNoAccompaniment(boolean noAccompaniment) {
        this.noAccompaniment = noAccompaniment;
    }

    public long getPubTimestamp() {
        return pubTimestamp;
    }

    public void setPubTimestamp(long pubTimestamp) {
        this.pubTimestamp = pubTimestamp;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Separate from the comments list, so setting one never updates the other and the count can
     * differ from the list size.
     */
    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFavouriteNum() {
        return favouriteNum;
    }

    /**
     * favouriteNum and isFavourite are set independently, so changing the flag does not change the
     * count.
     */
    public void setFavouriteNum(int favouriteNum) {
        this.favouriteNum = favouriteNum;
    }

    public boolean isIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean isIsFollow() {
        return isFollow;
    }

    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    public int getListenNum() {
        return listenNum;
    }

    public void setListenNum(int listenNum) {
        this.listenNum = listenNum;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Held on the work itself; getAuthor does not copy it into the author.
     */
    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public int getTransmitNum() {
        return transmitNum;
    }

    public void setTransmitNum(int transmitNum) {
        this.transmitNum = transmitNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public ArrayList<String> getSlides() {
        return slides;
    }

    public void setSlides(ArrayList<String> slides) {
        this.slides = slides;
    }

    public String getArtists() {
        return artists;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getShareLink() {
        // Each read passes the stored value through HttpClientFactory.passThrough; setShareLink
        // stores it as given.
        return HttpClientFactory.passThrough(shareLink);
    }

    public void setShareLink(String shareLink) {

        this.shareLink = shareLink;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the stored list itself, so changes a caller makes alter this Work's list.
     */
    public ArrayList<User> getGifts() {
        return gifts;
    }

    public void setGifts(ArrayList<User> gifts) {
        this.gifts = gifts;
    }

    public ArrayList<CommentGift.DataBean.CommentsBean> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentGift.DataBean.CommentsBean> comments) {
        this.comments = comments;
    }

    /**
     * giftCoins and giftAmount change only through their setters; nothing here derives one from
     * the other or from gifts.
     */
    public int getGiftCoins() {
        return giftCoins;
    }

    public void setGiftCoins(int giftCoins) {
        this.giftCoins = giftCoins;
    }

    public int getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(int giftAmount) {
        this.giftAmount = giftAmount;
    }

    public int getChorusType() {
        return chorusType;
    }

    public void setChorusType(int chorusType) {
        this.chorusType = chorusType;
    }

    public ChorusStartInfo getChorusStartInfo() {
        return chorusStartInfo;
    }

    public void setChorusStartInfo(ChorusStartInfo chorusStartInfo) {
        this.chorusStartInfo = chorusStartInfo;
    }

    public ChorusJoinInfo getChorusJoinInfo() {
        return chorusJoinInfo;
    }

    public void setChorusJoinInfo(ChorusJoinInfo chorusJoinInfo) {
        this.chorusJoinInfo = chorusJoinInfo;
    }

    /**
     * hierarchyName and hierarchyIcon are held per work, apart from the author object, and
     * getAuthor does not copy them into it.
     */
    public String getHierarchyIcon() {
        return hierarchyIcon;
    }

    public void setHierarchyIcon(String hierarchyIcon) {
        this.hierarchyIcon = hierarchyIcon;
    }

    public String getHierarchyName() {
        return hierarchyName;
    }

    public void setHierarchyName(String hierarchyName) {
        this.hierarchyName = hierarchyName;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public VerifiedBean getVerified() {
        return verified;
    }

    public void setVerified(VerifiedBean verified) {
        this.verified = verified;
    }

    /**
     * Static nested holder of a user id and an avatar, independent of this Work's own userId and
     * avatar fields.
     */
    public static class FavouritesBean {

        private String avatar;
        private String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
