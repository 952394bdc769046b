/*
 * Sends a single int chat type after the Message header and reads it back from the same position.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class RoomTypeMsg extends Message {

    /**
     * Held as Integer, so it stays null until it is set or read. write unboxes it, so writing an
     * instance made with the no-argument constructor before setting this throws
     * NullPointerException.
     */
    Integer chatType;

    public RoomTypeMsg() {

    }

    public RoomTypeMsg(Integer op, String target, Integer chatType) {
        super(op, target);
        this.chatType = chatType;
    }

    @Override
    public void read(DataInputStream dis) throws IOException, EOFException {
        super.read(dis);
        this.chatType = dis.readInt();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        super.write(dos);
        dos.writeInt(this.chatType);
    }

    public Integer getChatType() {
        return chatType;
    }

    public void setChatType(Integer chatType) {
        this.chatType = chatType;
    }
}
