/*
 * Carries a list of UserCredInfoItem entries after the common Message header. On the wire it is an
 * int count followed by each item in list order, and read consumes that same sequence, so both
 * sides must agree on the item layout.
 */
package com.mibevia.messages;

import com.mibevia.resource.UserCredInfoItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RoomCredInfoMessage extends Message {

    /**
     * Starts empty so addCredInfo and read can append without a null check; the list-taking
     * constructor and the setter store the caller's list reference in its place.
     */
    List<UserCredInfoItem> roomCredInfoItems = new ArrayList<UserCredInfoItem>();

    public RoomCredInfoMessage() {
    }

    public RoomCredInfoMessage(Integer op, String target, List<UserCredInfoItem> roomCredInfoItems) {
        super(op, target);
        this.roomCredInfoItems = roomCredInfoItems;
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        super.read(dis);
        // Items are appended to whatever the list already holds, so reading into a reused instance
        // accumulates entries. If an EOFException escapes an item's read, the loop stops and keeps
        // the items parsed so far.
        int len = dis.readInt();
        for (int i = 0; i < len; i++) {
            try {
                UserCredInfoItem credInfoItem = new UserCredInfoItem();
                credInfoItem.read(dis);
                this.roomCredInfoItems.add(credInfoItem);
            } catch (EOFException ex) {
                break;
            }
        }
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        super.write(dos);
        dos.writeInt(this.roomCredInfoItems.size());
        for (UserCredInfoItem credInfoItem : this.roomCredInfoItems) {
            credInfoItem.write(dos);
        }
    }

    public void addCredInfo(UserCredInfoItem credInfoItem) {
        this.roomCredInfoItems.add(credInfoItem);
    }

    public List<UserCredInfoItem> getRoomCredInfoItems() {
        return roomCredInfoItems;
    }

    public void setRoomCredInfoItems(List<UserCredInfoItem> roomCredInfoItems) {
        this.roomCredInfoItems = roomCredInfoItems;
    }

}
