/*
 * Carries chat room search results as text. Each ChatRoomStats is written by toString, entries are
 * joined with semicolons, and the string constructor reads them back as name:topic:count triples.
 */
package com.mibevia.messagesdep;

import com.mibevia.messages.ChatRoomStats;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomSearchResponse {
    public List<ChatRoomStats> stats = new ArrayList<>();

    /**
     * Entries that do not have exactly three colon-separated fields are skipped silently, while a
     * non-numeric count throws NumberFormatException. For example, "lobby:chat:4;bad" yields one
     * stat: lobby, topic chat, 4 users.
     */
    public ChatRoomSearchResponse(String input) {
	
	String[] strarry = input.split(";");
	for (String statstr : strarry) {
	    String[] datastr = statstr.split(":");
	    if (datastr.length == 3) {
		String roomName = datastr[0];
		String roomTopic = datastr[1];
		int usercount = Integer.parseInt(datastr[2]);
		stats.add(new ChatRoomStats(roomName, roomTopic, usercount));
	    }
	}
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	boolean isFirst = true;
	for (ChatRoomStats stat : stats) {
	    if (isFirst) {
		isFirst = false;
	    } else {
		sb.append(";");
	    }
	    sb.append(stat.toString());
	}
	return sb.toString();
    }

    /**
     * Keeps the given list itself, so later changes to it show up here.
     */
    public ChatRoomSearchResponse(List<ChatRoomStats> stats) {
	this.stats = stats;
    }

    public List<ChatRoomStats> getStats() {
	return stats;
    }

    public void setStats(List<ChatRoomStats> stats) {
	this.stats = stats;
    }

}
