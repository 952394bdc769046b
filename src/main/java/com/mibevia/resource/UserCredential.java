/*
 * Holds a login account: login type, user name, password and a permissions int. It can travel
 * through Java serialization or through DataMessage's read and write, which carry the four fields
 * in one fixed order. The no-argument constructor leaves the strings null for read to fill in.
 */
package com.mibevia.resource;

import com.mibevia.messages.DataMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

public class UserCredential implements Serializable, DataMessage {
    String loginType;
    String username;
    String password;
    int permissions;

    public UserCredential() {
    }

    public UserCredential(String loginType, String username, String password, int permissions) {
        this.loginType = loginType;
        this.username = username;
        this.password = password;
        this.permissions = permissions;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPermissions() {
        return permissions;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setPermissions(Integer permissions) {
        this.permissions = permissions;
    }

    @Override
    public void read(DataInputStream dis) throws IOException, EOFException {
        // Reads in write's order: three UTF strings, then a 4-byte int; EOFException means the
        // stream ended before all four arrived.
        loginType = dis.readUTF();
        username = dis.readUTF();
        password = dis.readUTF();
        permissions = dis.readInt();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        // writeUTF throws NullPointerException on a null string, so all three strings must be set
        // before writing.
        dos.writeUTF(loginType);
        dos.writeUTF(username);
        dos.writeUTF(password);
        dos.writeInt(permissions);
    }
}
