/*
 * Holds a banned IP address with its reason, convertible to and from an "ip:reason" string and a
 * binary stream.
 */
package com.mibevia.entities;

import com.mibevia.messages.DataMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

public class AddressBanInfo implements Serializable, DataMessage {
	String ipAddr;
	String reason;

	public AddressBanInfo(){
		
	}
	public AddressBanInfo(final String ipAddr, final String reason){
		this.ipAddr = ipAddr;
		this.reason = reason;
	}
	public AddressBanInfo(String input) {
		String [] strs = input.split(":");
		if(strs.length == 2){
			ipAddr = strs[0];
			reason = strs[1];
		}
	}
	public String getIpAddr() {
		return ipAddr;
	}
	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	@Override
	public String toString() {
		return ipAddr + ":" + reason;
	}
	@Override
	public void read(DataInputStream dis) throws IOException, EOFException {
		this.ipAddr = dis.readUTF();
		this.reason = dis.readUTF();
	}
	@Override
	public void write(DataOutputStream dos) throws IOException, EOFException {
		dos.writeUTF(ipAddr);
		dos.writeUTF(reason);
	}
}
