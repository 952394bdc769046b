/*
 * Carries login details for an advertised user: login type, username, password, host address and
 * port. These are written after the fields of the UserInfoMsg parent. read and write handle them
 * in the same order, four UTF strings and then an int, so a new field must be added to both at the
 * same place. The four-argument constructor leaves the address as an empty string. The copy
 * constructor copies each field's reference, which shares nothing mutable because the fields are
 * Strings and an int.
 */
package com.mibevia.messages;

import com.mibevia.enums.UserInfoType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class AdvertItem extends UserInfoMsg {
	String loginType = "";
	String username = "";
	String password = "";
	String ipAddress = "";
	int port = 0;

	public AdvertItem() {
	}

	public AdvertItem(String loginType, String username, String password, String ipAddress, int port) {
		super(UserInfoType.ADVERTISEMENT);
		this.loginType = loginType;
		this.username = username;
		this.password = password;
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public AdvertItem(String loginType, String username, String password, int port) {
		super(UserInfoType.ADVERTISEMENT);
		this.loginType = loginType;
		this.username = username;
		this.password = password;
		this.port = port;
	}

	public AdvertItem(AdvertItem ad) {
		super(UserInfoType.ADVERTISEMENT);

		this.loginType = ad.loginType;
		this.username = ad.username;
		this.password = ad.password;
		this.ipAddress = ad.ipAddress;
		this.port = ad.port;
	}

	// DataMessage
	@Override
	public void read(DataInputStream dis) throws EOFException, IOException {
		// The parent's fields come first on the stream, mirroring write, so the bytes line up with
		// what the sender produced.
		super.read(dis);
		loginType = dis.readUTF();
		username = dis.readUTF();
		password = dis.readUTF();
		ipAddress = dis.readUTF();
		port = dis.readInt();
	}

	@Override
	public void write(DataOutputStream dos) throws EOFException, IOException {
		super.write(dos);
		dos.writeUTF(loginType);
		dos.writeUTF(username);
		dos.writeUTF(password);
		dos.writeUTF(ipAddress);
		dos.writeInt(port);
	}

	@Override
	public String getDisplayName() {
		// Shows username, password and port but leaves out login type and host.
		return "Username: " + username + " Password: " + password + " Port: " + port;
	}
	
	// Accessors
	public String getLoginType() {
		return this.loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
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

	/**
	 * The host accessors read and write the ipAddress field.
	 */
	public String getHost() {
		return ipAddress;
	}

	public void setHost(String host) {
		this.ipAddress = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
