package com.dalvotix.common;

import com.midenix.songengine.utils.ValidationUtils;

public class OneTimeToken {

	private boolean consumed = false;
	private String token;

	public void setToken(String token){
		this.token = token;
		consumed = false;
	}

	public boolean tryConsume(String token){
		if(ValidationUtils.isNonEmptyString(token) && token.equals(this.token) && !consumed){
			consumed = true;
			return true;
		}else{
			return false;
		}
	}

	public void reset(){
		consumed = false;
		token = "";
	}

}
