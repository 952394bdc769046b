/*
 * Holds one saved chat room: the login type, the room name, the user name and password to join
 * with, and the autoJoin flag. It implements Serializable and marks no field transient, so Java
 * serialization writes all five fields, the password among them.
 */
package com.mibevia.entities;

import java.io.Serializable;

public class FavRoomInfo implements Serializable {
	String loginType;
	String roomname;
	String username;
	String password;
	boolean autoJoin;

	/**
	 * Stores each argument as given, with no checks and no copies, so null strings stay null.
	 */
	public FavRoomInfo(String loginType, String roomname, String username, String password, boolean autoJoin) {
		this.loginType = loginType;
		this.roomname = roomname;
		this.username = username;
		this.password = password;
		this.autoJoin = autoJoin;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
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

	public boolean isAutoJoin() {
		return autoJoin;
	}

	public void setAutoJoin(boolean autoJoin) {
		this.autoJoin = autoJoin;
	}
}
