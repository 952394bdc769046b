/*
 * Adds an int code after the user name carried by UserMessage, so the wire order is header, user
 * name, code.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class UserCodeMessage extends UserMessage {

    Integer code = 0;

    public UserCodeMessage() {
    }

    /**
     * senderName becomes the inherited userName. A null code fails when write unboxes it.
     */
    public UserCodeMessage(Integer op, String target, String senderName, Integer code) {
        super(op, target, senderName);
        this.code = code;
    }

    @Override
    public void read(DataInputStream dis) throws IOException, EOFException {
        super.read(dis);
        this.code = dis.readInt();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        super.write(dos);
        dos.writeInt(this.code);
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
