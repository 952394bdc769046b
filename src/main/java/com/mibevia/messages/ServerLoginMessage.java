/*
 * Extends the room login layout for a server login. After the header, user name and password
 * handled by RoomLoginMessage, it appends a version string, an int service type, a nickname, and
 * local and remote IP address strings. write and read both call the parent first and then handle
 * these five fields in one fixed order, and that order defines the wire format.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ServerLoginMessage extends RoomLoginMessage {

    String lpVersion;
    Integer serviceType;
    String nickname;
    String localIPAddress;
    String remoteIPAddress;

    public ServerLoginMessage() {

    }

    /**
     * The username and password go to the parent, and every other argument is stored as given. All
     * five must be non-null by the time write runs, because writeUTF rejects null and serviceType
     * is unboxed.
     */
    public ServerLoginMessage(Integer op, String target, String username, String password, String lpVersion, Integer serviceType, String nickname, String localIPAddress, String remoteIPAddress) {
        super(op, target, username, password);
        this.lpVersion = lpVersion;
        this.serviceType = serviceType;
        this.nickname = nickname;
        this.localIPAddress = localIPAddress;
        this.remoteIPAddress = remoteIPAddress;
    }

    @Override
    public void write(DataOutputStream dos) throws EOFException, IOException {
        super.write(dos);
        dos.writeUTF(lpVersion);
        dos.writeInt(serviceType);
        dos.writeUTF(nickname);
        dos.writeUTF(localIPAddress);
        dos.writeUTF(remoteIPAddress);
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        // Parent fields are consumed first because they come before these five on the wire.
        super.read(dis);
        this.lpVersion = dis.readUTF();
        this.serviceType = dis.readInt();
        this.nickname = dis.readUTF();
        this.localIPAddress = dis.readUTF();
        this.remoteIPAddress = dis.readUTF();
    }

    public String getLocalIPAddress() {
        return localIPAddress;
    }

    public void setLocalIPAddress(String localIPAddress) {
        this.localIPAddress = localIPAddress;
    }

    public String getRemoteIPAddress() {
        return remoteIPAddress;
    }

    public void setRemoteIPAddress(String remoteIPAddress) {
        this.remoteIPAddress = remoteIPAddress;
    }

    public String getLpVersion() {
        return lpVersion;
    }

    public void setLpVersion(String lpVersion) {
        this.lpVersion = lpVersion;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
