/*
 * Bundles a room's description with three lists (user credentials, credential info items and
 * address ban entries) after the Message header. write emits the description, then for each list
 * an int size followed by its items, always in that order, and read consumes the same sequence, so
 * the two methods must change together. Each read loop stops early on an EOFException and keeps
 * what it already parsed.
 */
package com.mibevia.messages;

import com.mibevia.entities.AddressBanInfo;
import com.mibevia.resource.UserCredInfoItem;
import com.mibevia.resource.UserCredential;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RoomInfoMessage extends Message {

    String description;
    /**
     * These count fields hold the sizes announced by the last stream read. write ignores them and
     * uses the list sizes instead, so after a truncated read a count can be larger than its list.
     */
    int countUserCredentials = 0;
    int countRoomCredInfos = 0;
    int countAddressBanInfos = 0;

    /**
     * The lists start empty and read appends to them. The full constructor and the setters replace
     * them with the caller's lists, which write then iterates, so a null list there makes write
     * fail on size().
     */
    List<UserCredential> roomCredentials = new ArrayList<UserCredential>();
    List<UserCredInfoItem> roomCredInfoItems = new ArrayList<UserCredInfoItem>();
    List<AddressBanInfo> addressBanInfo = new ArrayList<AddressBanInfo>();

    public RoomInfoMessage() {

    }

    public RoomInfoMessage(Integer op, String target, String description, List<UserCredential> roomCredentials, List<UserCredInfoItem> roomCredInfoItems, List<AddressBanInfo> addressBanInfo) {
        super(op, target);
        this.description = description;
        this.roomCredentials = roomCredentials;
        this.roomCredInfoItems = roomCredInfoItems;
        this.addressBanInfo = addressBanInfo;
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        super.read(dis);
        // readUTF expects a two-byte length followed by modified UTF-8, matching writeUTF in
        // write; a null description makes write throw before any list is sent.
        this.description = dis.readUTF();
        countUserCredentials = dis.readInt();

        for (int i = 0; i < countUserCredentials; i++) {
            try {
                UserCredential credInfoItem = new UserCredential();
                credInfoItem.read(dis);
                this.roomCredentials.add(credInfoItem);
            } catch (EOFException ex) {
                break;
            }
        }

        // This count is read even when the previous loop broke on EOF, and in that case readInt
        // itself throws EOFException out of the method.
        countRoomCredInfos = dis.readInt();

        for (int i = 0; i < countRoomCredInfos; i++) {
            try {
                UserCredInfoItem credInfoItem = new UserCredInfoItem();
                credInfoItem.read(dis);
                this.roomCredInfoItems.add(credInfoItem);
            } catch (EOFException ex) {
                break;
            }
        }

        countAddressBanInfos = dis.readInt();

        for (int i = 0; i < countAddressBanInfos; i++) {
            try {
                AddressBanInfo credInfoItem = new AddressBanInfo();
                credInfoItem.read(dis);
                this.addressBanInfo.add(credInfoItem);
            } catch (EOFException ex) {
                break;
            }
        }
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        super.write(dos);
        dos.writeUTF(description);
        dos.writeInt(this.roomCredentials.size());
        for (UserCredential roomCredential : this.roomCredentials) {
            roomCredential.write(dos);
        }
        dos.writeInt(this.roomCredInfoItems.size());
        for (UserCredInfoItem credInfoItem : this.roomCredInfoItems) {
            credInfoItem.write(dos);
        }
        dos.writeInt(this.addressBanInfo.size());
        for (AddressBanInfo addressBanInfoItem : this.addressBanInfo) {
            addressBanInfoItem.write(dos);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<UserCredential> getRoomCredentials() {
        return roomCredentials;
    }

    public void setRoomCredentials(List<UserCredential> roomCredentials) {
        this.roomCredentials = roomCredentials;
    }

    public List<UserCredInfoItem> getRoomCredInfoItems() {
        return roomCredInfoItems;
    }

    public void setRoomCredInfoItems(List<UserCredInfoItem> roomCredInfoItems) {
        this.roomCredInfoItems = roomCredInfoItems;
    }

    public List<AddressBanInfo> getAddressBanInfo() {
        return addressBanInfo;
    }

    public void setAddressBanInfo(List<AddressBanInfo> addressBanInfo) {
        this.addressBanInfo = addressBanInfo;
    }

    public void addCredInfo(UserCredInfoItem credInfoItem) {
        this.roomCredInfoItems.add(credInfoItem);
    }
}
