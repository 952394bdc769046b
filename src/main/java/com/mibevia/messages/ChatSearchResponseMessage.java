/*
 * Replies to a chat search with a list of room stats. The list is written as an int count followed
 * by each room's name, topic and user count, after the base fields.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatSearchResponseMessage extends Message {

	List<ChatRoomStats> stats = new ArrayList<ChatRoomStats>();

	public ChatSearchResponseMessage() {
	}

	public ChatSearchResponseMessage(Integer op, String target, List<ChatRoomStats> stats) {
		super(op, target);
		this.stats = stats;
	}

	/**
	 * Stats are appended to the existing list. A new instance starts empty, so one read leaves
	 * exactly statsCount entries. A count of zero or below adds none.
	 */
	public void read(DataInputStream dis) throws IOException, EOFException {
		super.read(dis);
		int statsCount = dis.readInt();
		for (int i = 0; i < statsCount; i++) {
			ChatRoomStats stat = new ChatRoomStats();
			stat.read(dis);
			stats.add(stat);
		}
	}

	public void write(DataOutputStream dos) throws IOException, EOFException {
		super.write(dos);
		dos.writeInt(stats.size());
		for (ChatRoomStats stat : stats) {
			stat.write(dos);
		}
	}

	public List<ChatRoomStats> getStats() {
		return stats;
	}

	public void setStats(List<ChatRoomStats> stats) {
		this.stats = stats;
	}
}
