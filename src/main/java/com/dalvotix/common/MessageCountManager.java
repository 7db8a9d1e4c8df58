package com.dalvotix.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dalvotix.MyPreference;
import com.dalvotix.utils.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class MessageCountManager extends Observable {

	public static MessageCountManager instance;

	private String prefName = "message";
	private String commentCountKey = "commentCount";
	private String noticeCountKey = "noticeCount";
	private String announceKey = "announce";
	private String followerCountKey = "follower";

	private int commentCount, noticeCount;
	private int followerCount = 0;

	private String giftCountKey = "giftCount";
	private int giftCount;

	private Context context;

	public MessageCountManager(Context context){
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		commentCount = prefs.getInt(this.commentCountKey, 0);
		noticeCount = prefs.getInt(this.noticeCountKey, 0);
		followerCount = prefs.getInt(this.followerCountKey, 0);
		giftCount = prefs.getInt(this.giftCountKey, 0);
	}

	public static MessageCountManager getInstance(Context context){
		if (instance == null){
			instance = new MessageCountManager(context);
		}
		return instance;
	}

	public void setCounts(int commentCount, int noticeCount, int follower, int gift){
		this.commentCount = commentCount;
		this.noticeCount = noticeCount;
		this.followerCount = follower;
		this.giftCount = gift;
		saveAndNotify();
	}

	public void save(){
		SharedPreferences.Editor edit = this.context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE).edit();
		edit.putInt(this.commentCountKey, this.commentCount);
		edit.putInt(this.noticeCountKey, this.noticeCount);
		edit.putInt(this.followerCountKey, this.followerCount);
		edit.putInt(this.giftCountKey, this.giftCount);
		edit.apply();
	}

	public void saveAndNotify(){
		save();
		notifyChanged();
	}

	public void notifyChanged(){
		this.setChanged();
		this.notifyObservers();
		this.clearChanged();
	}

	public int getTotal(){
		return this.commentCount + this.noticeCount + this.followerCount + this.giftCount ;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		if (commentCount != this.commentCount){
			this.commentCount = commentCount;
			saveAndNotify();
		}
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount) {
		if (noticeCount != this.noticeCount){
			this.noticeCount = noticeCount;
			saveAndNotify();
		}
	}

	public int getFollowerCount(){
		return followerCount;
	}

	public void setFollowerCount(int followerCount){
		if (followerCount != this.followerCount){
			this.followerCount = followerCount;
			saveAndNotify();
		}

	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		if (giftCount != this.giftCount){
			this.giftCount = giftCount;
			saveAndNotify();
		}
	}

	public void clearCommentCount(){
		this.setCommentCount(0);
	}

	public void clearGiftCount(){
		this.setGiftCount(0);
	}

	public void clearNoticeCount(){
		this.setNoticeCount(0);
	}

	public void clearFollowerCount(){
		this.setFollowerCount(0);
	}

	public void incrementCommentCount(){
		this.setCommentCount(this.commentCount + 1);
	}

	public void incrementNoticeCount(){
		this.setNoticeCount(this.noticeCount + 1);
	}

	public void incrementFollowerCount(){
		this.setFollowerCount(this.followerCount + 1);
	}

	public void incrementGiftCount(){
		this.setGiftCount(this.giftCount + 1);
	}

	public static void syncTopics(List<String> remoteTopics){

		if(remoteTopics == null){
			return;
		}

		String localTopicStr = MyPreference.INS.getTopics();
		List<String> localTopics = new ArrayList<>();
		if(!localTopicStr.isEmpty()){
			localTopics = Arrays.asList(localTopicStr.split(";"));
		}

		for(String topic : localTopics){
			if(!localTopics.isEmpty() && !remoteTopics.contains(topic)){
				FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
			}
		}

		for(String topic : remoteTopics){
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
		}

		MyPreference.INS.setTopics(FormatUtil.joinWithSeparator(remoteTopics, ';'));
	}
}
