/*
 * Holds one room's name, topic and user count and streams them as two UTF strings and an int.
 * Unlike Message subclasses, it has no operation code, so it can only be read where the
 * surrounding message says one follows, such as inside a search reply. The no-argument constructor
 * fills in empty strings and zero so an instance can be written before it is populated.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/*
 * Used to send information for the available rooms. The main display information 
 * is sent. Connection information would have to be in a different object
 */
public class ChatRoomStats implements DataMessage {
	String roomName;
	String roomTopic;
	int numUsers;

	public ChatRoomStats() {
		roomName = "";
		roomTopic = "";
		numUsers = 0;
	}

	public ChatRoomStats(String name, String topic, int count) {
		roomName = name;
		roomTopic = topic;
		numUsers = count;
	}

	@Override
	public String toString() {
		// Joins the three values with colons. For example, a room named Lobby with topic General
		// and 5 users gives "Lobby:General:5".
		return roomName + ":" + roomTopic + ":" + numUsers;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomTopic() {
		return roomTopic;
	}

	public void setRoomTopic(String roomTopic) {
		this.roomTopic = roomTopic;
	}

	public int getNumUsers() {
		return numUsers;
	}

	public void setNumUsers(int numUsers) {
		this.numUsers = numUsers;
	}

	// DataMessage
	@Override
	public void read(DataInputStream dis) throws IOException, EOFException {
		// The order here must match write exactly: name, topic, then count.
		roomName = dis.readUTF();
		roomTopic = dis.readUTF();
		numUsers = dis.readInt();
	}

	@Override
	public void write(DataOutputStream dos) throws IOException, EOFException {
		dos.writeUTF(roomName);
		dos.writeUTF(roomTopic);
		dos.writeInt(numUsers);
	}
}
