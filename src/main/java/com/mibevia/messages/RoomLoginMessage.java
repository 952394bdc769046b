/*
 * A login request for a room: the Message header followed by a user name and a password, each sent
 * as a writeUTF string and read back in the same order. ServerLoginMessage builds on this layout,
 * so inserting fields here shifts everything it sends after them.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class RoomLoginMessage extends Message {

    String userName;
    String password;

    public RoomLoginMessage() {

    }

    public RoomLoginMessage(Integer op, String target, String userName, String password) {
        super(op, target);
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void read(DataInputStream dis) throws IOException, EOFException {
        super.read(dis);
        this.userName = dis.readUTF();
        this.password = dis.readUTF();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        super.write(dos);
        // Both strings must be non-null, because writeUTF throws NullPointerException on null.
        dos.writeUTF(userName);
        dos.writeUTF(password);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
