/*
 * Replies with a single int validation code after the Message header, read back from the same
 * position.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ValidationCodeReplyMessage extends Message {

    /**
     * Starts at zero so a default instance can be written. Setting it to null makes write throw
     * NullPointerException when the value is unboxed.
     */
    Integer validCode = 0;

    public ValidationCodeReplyMessage() {

    }

    public ValidationCodeReplyMessage(Integer op, String target, Integer validCode) {
        super(op, target);
        this.validCode = validCode;
    }

    @Override
    public void read(DataInputStream dis) throws IOException, EOFException {
        super.read(dis);
        this.validCode = dis.readInt();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        super.write(dos);
        dos.writeInt(this.validCode);
    }

    public Integer getValidCode() {
        return validCode;
    }

    public void setValidCode(Integer validCode) {
        this.validCode = validCode;
    }
}
