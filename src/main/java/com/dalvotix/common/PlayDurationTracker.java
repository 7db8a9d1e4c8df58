package com.dalvotix.common;

import android.os.Bundle;

import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.Date;

public class PlayDurationTracker {

	private static PlayDurationTracker instance;

	private String songId;
	private long startTime;

	public static PlayDurationTracker getInstance() {
		if (instance == null) {
			synchronized (PlayDurationTracker.class) {
				if (instance == null) {
					instance = new PlayDurationTracker();
				}
			}
		}
		return instance;
	}

	public void startTracking(String songId){
		this.songId = songId;
		startTime = new Date().getTime();
	}

	public void stopTracking(String songId){
		if(ValidationUtils.isNonEmptyString(this.songId) && this.songId.equals(songId)){
			long duration = new Date().getTime() - startTime;
			Bundle bundle = new Bundle();
			bundle.putInt("ms", (int)duration);
			LogUtils.debug("music_playtije", ""+duration);
			AnalyticsTracker.logEvent("play_duration", bundle);
		}
	}
}
