/*
 * Base for messages about a named user: the Message header followed by one writeUTF user name,
 * read back from the same position. Subclasses call these methods first and then append their own
 * fields.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class UserMessage extends Message {

    String userName;

    public UserMessage() {

    }

    public UserMessage(Integer op, String target, String userName) {
        super(op, target);
        this.userName = userName;
    }

    @Override
    public void read(DataInputStream dis) throws IOException, EOFException {
        super.read(dis);
        this.userName = dis.readUTF();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        super.write(dos);
        dos.writeUTF(this.userName);
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The parameter is named senderName, but it sets userName.
     */
    public void setUserName(String senderName) {
        this.userName = senderName;
    }
}
