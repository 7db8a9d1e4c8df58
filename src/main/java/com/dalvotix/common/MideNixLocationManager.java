package com.dalvotix.common;

import com.dalvotix.MyPreference;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.session.UserSession;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.Observable;

public class MideNixLocationManager extends Observable {

	public static MideNixLocationManager instance;

	public static MideNixLocationManager getInstance(){
		if (instance == null) {
			instance = new MideNixLocationManager();
		}
		return instance;
	}

	public void setLocation(MideNixLocation location){
		MyPreference.INS.saveLocation(location);
	}

	public MideNixLocation getLocation(){
		return MyPreference.INS.loadLocation();
	}

	public void setMobileCountryShortName(String shortName) {
		if(ValidationUtils.isNonEmptyString(shortName)){
			MyPreference.INS.setMobileCountryShortName(shortName);
		}
	}

	public void clearMobileCountryShortName(){
		MyPreference.INS.setMobileCountryShortName("");
	}

	public void updateShortName(String shortName){
		if(ValidationUtils.isNonEmptyString(shortName)){
			String oldShortName = MyPreference.INS.getRemoteCountryShortName();
			MyPreference.INS.setRemoteCountryShortName(shortName);
			if(!oldShortName.equals(shortName)){
				this.setChanged();
				UpdateEvent event = new UpdateEvent();
				event.setType("shortNameUpdate");
				this.notifyObservers(event);
				this.clearChanged();
			}
		}
	}

	public void clearShortName(){
		MyPreference.INS.setRemoteCountryShortName("");
	}

	public String getDisplayName(){
		if(UserSession.getInstance().isLoggedIn()){
			String shortName = MyPreference.INS.getRemoteCountryShortName();
			String mobileShortName = MyPreference.INS.getMobileCountryShortName();

			if(ValidationUtils.isNonEmptyString(shortName)){
				return shortName;
			}else if(ValidationUtils.isNonEmptyString(mobileShortName)){
				return mobileShortName;
			}else{
				return getLocation().getAbbreviation();
			}
		}else{
			return getLocation().getAbbreviation();
		}
	}

	public static class UpdateEvent{

		private String type;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
