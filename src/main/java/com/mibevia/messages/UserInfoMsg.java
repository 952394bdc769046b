/*
 * Implements DataMessage directly instead of extending Message, so no header is written. Its whole
 * encoding is one int type, read back the same way.
 */
package com.mibevia.messages;

import com.mibevia.interfaces.displaysName;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class UserInfoMsg implements DataMessage, displaysName {

    int type;

    public UserInfoMsg() {

    }

    public UserInfoMsg(int type) {
        this.type = type;
    }

    @Override
    public void read(DataInputStream dis) throws EOFException, IOException {
        type = dis.readInt();
    }

    @Override
    public void write(DataOutputStream dos) throws EOFException, IOException {
        dos.writeInt(type);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The display name is a constant and does not depend on type.
     */
    @Override
    public String getDisplayName() {
        return "";
    }
}
