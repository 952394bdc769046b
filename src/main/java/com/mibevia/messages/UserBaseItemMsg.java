/*
 * Transfers a client flag and a list of AdvertItem entries after the Message header: a boolean, an
 * int count, then each item. read mirrors write field for field.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserBaseItemMsg extends Message {

    public List<AdvertItem> ads = new ArrayList<AdvertItem>();
    public boolean isClient;

    /**
     * The field initializer already creates a list, and these constructors create another one, so
     * ads starts empty either way.
     */
    public UserBaseItemMsg() {
        this.ads = new ArrayList<AdvertItem>();
    }

    public UserBaseItemMsg(boolean isClient) {
        this.isClient = isClient;
        this.ads = new ArrayList<AdvertItem>();
    }

    public UserBaseItemMsg(Integer op, String target, List<AdvertItem> ads, boolean isClient) {
        super(op, target);
        this.ads = ads;
        this.isClient = isClient;
    }

    @Override
    public void read(DataInputStream dis) throws EOFException, IOException {
        super.read(dis);
        this.isClient = dis.readBoolean();
        // Unlike the room messages, this loop has no EOFException handling, so a truncated item
        // aborts the whole read. Items are appended to any already in ads.
        int len = dis.readInt();
        for (int i = 0; i < len; i++) {
            AdvertItem msg = new AdvertItem();
            msg.read(dis);
            this.ads.add(msg);
        }
    }

    @Override
    public void write(DataOutputStream dos) throws EOFException, IOException {
        super.write(dos);
        dos.writeBoolean(isClient);
        dos.writeInt(this.ads.size());
        for (AdvertItem ad : this.ads) {
            ad.write(dos);
        }
    }

    public List<AdvertItem> getAds() {
        return ads;
    }

    public void setAds(List<AdvertItem> ads) {
        this.ads = ads;
    }
}
