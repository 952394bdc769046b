/*
 * A search request whose target carries the search text, plus a minimum and maximum user count and
 * a topic flag. These are written as two ints and a boolean after the operation and target.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ChatSearchRequestMessage extends Message {

	int minUsers = 0;
	int maxUsers = 0;
	boolean isTopic = false;

	public ChatSearchRequestMessage() {
	}

	public ChatSearchRequestMessage(Integer op, String search, int min, int max, boolean isTopic) {
		super(op, search);

		// Fields are assigned here in a different order from the stream. The wire order is fixed
		// by read and write: min, then max, then the flag.
		this.maxUsers = max;
		this.minUsers = min;
		this.isTopic = isTopic;
	}

	/**
	 * The base fields are read first, then the two ints and the boolean in the order write emits
	 * them.
	 */
	public void read(DataInputStream dis) throws IOException, EOFException {
		super.read(dis);
		minUsers = dis.readInt();
		maxUsers = dis.readInt();
		isTopic = dis.readBoolean();
	}

	public void write(DataOutputStream dos) throws IOException, EOFException {
		super.write(dos);
		dos.writeInt(minUsers);
		dos.writeInt(maxUsers);
		dos.writeBoolean(isTopic);
	}

	public int getMinUsers() {
		return minUsers;
	}

	public void setMinUsers(int minUsers) {
		this.minUsers = minUsers;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	public boolean isTopic() {
		return isTopic;
	}

	public void setTopic(boolean isTopic) {
		this.isTopic = isTopic;
	}
}
