/*
 * Extends a message with two lists, room actions then adverts. Each list is written as an int
 * count followed by its items. The reader relies on that count to know how many items to read
 * before the next list starts.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatRoomUserAdResponseMessage extends Message {

	private List<RoomActionItem> actions = new ArrayList<RoomActionItem>();
	private List<AdvertItem> ads = new ArrayList<AdvertItem>();

	public ChatRoomUserAdResponseMessage() {
	}

	/**
	 * The given lists are stored by reference, so later changes the caller makes to them appear in
	 * what write sends.
	 */
	public ChatRoomUserAdResponseMessage(Integer op, String target, List<RoomActionItem> actions,
			List<AdvertItem> ads) {
		super(op, target);
		this.actions = actions;
		this.ads = ads;
	}

	/**
	 * Items are appended to the lists already held. A freshly built instance starts with empty
	 * lists, so one read yields exactly the items sent. A count of zero or below reads no items.
	 */
	public void read(DataInputStream dis) throws EOFException, IOException {
		super.read(dis);
		int countActions = dis.readInt();
		for(int i=0; i < countActions; i++)
		{
			RoomActionItem action = new RoomActionItem();
			action.read(dis);
			actions.add(action);
		}

		int countAds = dis.readInt();
		for(int i=0; i < countAds; i++)
		{
			AdvertItem ad = new AdvertItem();
			ad.read(dis);
			ads.add(ad);
		}
	}

	public void write(DataOutputStream dos) throws EOFException, IOException {
		super.write(dos);
		dos.writeInt(actions.size());
		for (RoomActionItem action : actions) {
			action.write(dos);
		}

		dos.writeInt(ads.size());
		for (AdvertItem ad : ads) {
			ad.write(dos);
		}
	}

	public List<RoomActionItem> getActions() {
		return this.actions;
	}

	public void setActions(List<RoomActionItem> actions) {
		this.actions = actions;
	}

	public List<AdvertItem> getAds() {
		return this.ads;
	}

	public void setAds(List<AdvertItem> ads) {
		this.ads = ads;
	}
}
