package com.dalvotix.common;

import java.util.HashMap;
import java.util.Map;

public class ContentChangeTracker {

	private static ContentChangeTracker instance;

	public static String bannerKey = "banner";
	public static String recommendKey = "recommend_songs";

	private Map<String, String> lastSeen = new HashMap<>();

	public ContentChangeTracker(){
		lastSeen.put(bannerKey, "");
		lastSeen.put(recommendKey, "");
	}

	public static ContentChangeTracker getInstance(){
		if(instance == null){
			instance = new ContentChangeTracker();
		}
		return instance;
	}

	public void markRead(String key){
		if(lastSeen.containsKey(key)){
			String location = MideNixLocationManager.getInstance().getDisplayName();
			lastSeen.put(key, location);
		}
	}

	public boolean hasChanged(String key){
		String location = MideNixLocationManager.getInstance().getDisplayName();
		String lastLocation = lastSeen.get(key);
		if(location.equals(lastLocation)){
			return false;
		}else{
			return true;
		}
	}
}
