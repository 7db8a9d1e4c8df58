/*
 * Holds a user profile and converts it to and from JSON, with birthday conversion between date
 * text and epoch seconds. The static helpers read or write one key and swallow JSONException; a
 * missing or unreadable key yields null for strings and 0 for numbers. toJsonStr and parseFromJson
 * map fields to keys such as nickname and birthdate through these helpers. _id is never
 * serialized, and phone and cc are read from JSON but never written to it.
 */
package com.telnovel.tudcsdk.midcore.param;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TUDCUserProfiles implements Serializable{

	public int _id;
	public String name;
	public String avatar;
	public String country;
	public String state;
	public String city;
	public String sex;
	public String birthday;
	public String phone;
	public String cc;

	public TUDCUserProfiles() {}

	public static String parseString(JSONObject jsonObj, String key){
		String value = null;
		try {
			if (jsonObj != null && key != null) {
				value = jsonObj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void putString(JSONObject jsonObj, String key, String value){
		try {
			// A null value is skipped, so unset profile fields are omitted from the JSON instead
			// of being written as null.
			if (jsonObj != null && key != null && value != null) {
				jsonObj.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static int parseInt(JSONObject jsonObj, String key){
		int value = 0;
		try {
			if (jsonObj != null && key != null) {
				value = jsonObj.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void putInt(JSONObject jsonObj, String key, int value){
		try {
			if (jsonObj != null && key != null ) {
				jsonObj.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static long parseLong(JSONObject jsonObj, String key){
		long value = 0;
		try {
			if (jsonObj != null && key != null) {
				value = jsonObj.getLong(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void putLong(JSONObject jsonObj, String key, long value){
		try {
			if (jsonObj != null && key != null) {
				jsonObj.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Appends midnight and parses in the default time zone, then returns whole seconds. For
	 * example, "2000-01-01" becomes "2000-01-01 00:00:00" at local midnight. A null argument
	 * becomes "null 00:00:00", the parse fails, and the method returns 0.
	 */
	public long birthday2long(String birthday){
		long bir = 0;
		try {
			birthday +=" 00:00:00";
			SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sFormat.parse(birthday);
			bir = date.getTime()/1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bir;
	}

	public String long2birthday(long birthday){
		String bir = "";
		try{
			SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Seconds are scaled to milliseconds, and the formatted date uses the default time
			// zone, matching birthday2long.
			Date date = new Date(birthday*1000);
			bir = sFormat.format(date);
		}catch (Exception e){
			e.printStackTrace();
		}
		return bir;
	}

	public String toJsonStr() {
		JSONObject jsonObj = new JSONObject();
		putString(jsonObj, "nickname", name);
		putString(jsonObj, "avatar", avatar);
		putString(jsonObj, "birthdate", birthday);
		putString(jsonObj, "country", country);
		putString(jsonObj, "state", state);
		putString(jsonObj, "city", city);
		putString(jsonObj, "sex", sex);
		return jsonObj.toString();
	}

	public void parseFromJson(String jsonStr){
		// A null string leaves every field unchanged. Malformed JSON is logged and also leaves
		// every field unchanged.
		if(jsonStr != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				// Each absent key sets its field to null and overwrites any earlier value.
				this.name = parseString(jsonObj, "nickname");
				this.sex = parseString(jsonObj, "sex");
				this.avatar = parseString(jsonObj, "avatar");
				this.birthday = parseString(jsonObj, "birthdate");
				this.country = parseString(jsonObj, "country");
				this.state = parseString(jsonObj, "state");
				this.city = parseString(jsonObj, "city");
				this.phone = parseString(jsonObj, "phone");
				this.cc =  parseString(jsonObj, "cc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
