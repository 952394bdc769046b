/*
 * Carries a list of address bans as text, one AddressBanInfo string per entry joined by
 * semicolons; the string constructor reverses toString.
 */
package com.mibevia.messagesdep;

import com.mibevia.entities.AddressBanInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomBansListMsg {

    public List<AddressBanInfo> bans;

    public ChatRoomBansListMsg(List<AddressBanInfo> trbans) {
	this.bans = trbans;
    }

    /**
     * Builds one AddressBanInfo per piece. An empty input still gives one empty piece, because
     * split returns [""].
     */
    public ChatRoomBansListMsg(String input) {
	bans = new ArrayList<>();
	String[] strs = input.split(";");
	for (String banInfo : strs) {
	    bans.add(new AddressBanInfo(banInfo));
	}
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	boolean isFirst = true;
	for (AddressBanInfo ban : bans) {
	    if (isFirst) {
		isFirst = false;
	    } else {
		sb.append(";");
	    }
	    sb.append(ban.toString());
	}
	return sb.toString();
    }

}
