/*
 * Holds a login request and converts it to and from the colon-separated form
 * lpVersion:requestType:username:password:nickname. The value constructor stores the ConnType as
 * its ordinal number. The string constructor fills the fields only when the text passes its
 * checks, and isValid records whether that happened.
 */
package com.mibevia.messagesdep;

import com.mibevia.entities.ConnType;

import org.springframework.util.StringUtils;

public class LoginInfo {
	
	String lpVersion, username, password, nickname;
	int requestType;
	boolean isValid = false;
	
	public LoginInfo(String lpVersion, ConnType requestType, String username, String password, String nickname) {
		this.lpVersion = lpVersion;
		// The stored number is the enum position, so reordering ConnType constants changes what is
		// sent.
		this.requestType = requestType.ordinal();
		this.username = username;
		this.password = password;
		this.nickname = nickname;
	}
	
	/**
	 * Requires exactly four colons, so no field can contain one. The second colon must sit after
	 * index 3 and must not be the last character, otherwise isValid stays false and the strings
	 * stay null. For example, "1.0:2:bob:pw:Bobby" has its second colon at 5, so it passes. A
	 * non-numeric request type throws NumberFormatException.
	 */
	public LoginInfo(String loginStr) {
		int numItems = StringUtils.countOccurrencesOf(loginStr, ":");
		if(numItems == 4) {
			int idx = loginStr.indexOf(":");
			int idx2 = loginStr.indexOf(":", idx+1);
			int idx3 = loginStr.indexOf(":", idx2+1);
			int idx4 = loginStr.indexOf(":", idx3+1);
			// check for basic correctness
			if(3 < idx2 && idx2 < loginStr.length()-1){
				this.lpVersion = loginStr.substring(0, idx);
				this.requestType = Integer.parseInt(loginStr.substring(idx+1,idx2));
				this.username = loginStr.substring( idx2+1, idx3);
				this.password = loginStr.substring(idx3+1, idx4);
				this.nickname = loginStr.substring(idx4+1);
				isValid = true;
			}
		}
	}
	public String getLpVersion() {
		return lpVersion;
	}
	public void setLpVersion(String lpVersion) {
		this.lpVersion = lpVersion;
	}
	public int getRequestType() {
		return requestType;
	}
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public boolean isValid() {
		return isValid;
	}
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	/**
	 * The reverse of the string constructor. A null field is written as "null".
	 */
	@Override
	public String toString() {
		return String.join(":", lpVersion, Integer.toString(requestType), username, password, nickname);
	}

}
