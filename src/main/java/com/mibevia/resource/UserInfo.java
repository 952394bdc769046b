/*
 * Records one connected user's session: login name and password, nickname, local, remote and login
 * addresses with their ports, the credential used in each room, per-room ads, and file-transfer
 * progress. SecuredResource keeps these in its online list and finds them by nickname or address.
 * Equality and hashing use only the addresses, ports and nickname. Room membership lives in
 * roomCreds, and roomsstr is a comma-joined copy of its keys that addRoomCred and removeRoomCred
 * rebuild. The connection flag, buffer, ads and transfer flag are transient, so Java serialization
 * does not carry them.
 */
package com.mibevia.resource;

import com.mibevia.messages.AdvertItem;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UserInfo implements Serializable
{
    String username;
    String password;
    String nickName;
    String ipaddress;
    String remoteippaddress;
    String usedIpaddress;//which ipaddress was used to login into server
    int port;
    int remotePort;
    transient boolean isConnected;    
    transient ByteBuffer buffer;
    /**
     * Maps room name to the credential username used in that room; being a map, it holds one
     * credential per room, and a later addRoomCred for the same room replaces the earlier one.
     */
    Map<String, String> roomCreds;
    /**
     * Display string derived from roomCreds. setRoomCreds, setRoomsstr and setRoomsListStr change
     * one side without rebuilding the other, so the two can disagree.
     */
    String roomsstr;
    transient Map<String,List<AdvertItem>> ads; //each room can have multiple ads
    /**
     * The copy constructor does not copy this field or transRate, so a copy starts them at 0.
     */
    Long lastMsg = 0L;
    Integer progress;
    Long transRate = 0L;
    String remotePath;
    public transient boolean isTransferring = false;

    /**
     * Sets the string identity fields to empty strings, so equals and hashCode have values to
     * compare; usedIpaddress, roomsstr, remotePath and progress stay null.
     */
    public UserInfo() 
    {
        this.roomCreds = new HashMap<>();
        this.ads=new HashMap<>();
        username = "";
        password = "";
        nickName = "";
        ipaddress = "";
        remoteippaddress = "";
        this.port = 0;        
        this.isConnected = false;
    }

    /**
     * Delegates with a remote port of 0.
     */
    public UserInfo(String username, String password, String nickName, String ipaddress, String remoteipaddress, String usedIpaddress, int port, boolean isConnected) 
    {
        this(username, password, nickName, ipaddress, remoteipaddress, usedIpaddress, port, 0, isConnected);
    }
    
    public UserInfo(String username, String password, String nickName, String ipaddress, String remoteipaddress, String usedIpaddress, int port, int remotePort, boolean isConnected) 
    {
        this.roomCreds = new HashMap<>();
        this.ads = new HashMap<>();
        this.username = username;
        this.password = password;
        this.nickName = nickName;
        this.ipaddress = ipaddress;
        this.remoteippaddress = remoteipaddress;
        this.usedIpaddress = usedIpaddress;
        this.port = port;
        this.remotePort = remotePort;
        this.isConnected = isConnected;
    }
     
    /**
     * Copies field values but shares the same roomCreds map, ads map and buffer with the source,
     * so room changes made through either object show in both. roomsstr, remotePath and progress
     * are not copied, and lastMsg and transRate restart at 0.
     */
    public UserInfo(UserInfo input) 
    {        
        this.nickName = input.getNickName();
        this.username = input.getUsername();
        this.roomCreds = input.getRoomCreds();
        this.password = input.getPassword();
        this.ipaddress = input.getIpaddress();
        this.usedIpaddress = input.getUsedIpaddress();
        this.remoteippaddress = input.getRemoteippaddress();
        this.port = input.getPort();
        this.remotePort = input.getRemotePort();
        this.isConnected = input.isConnected;
        this.buffer = input.getBuffer();
        this.ads=input.ads;
    }

    public Long getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(Long lastMsg) {
        this.lastMsg = lastMsg;
    }
    
    /**
     * Null when no ads were stored for that room; SecuredResource.getChatUserTypeByName treats
     * null and an empty list alike.
     */
    public List<AdvertItem> getAdByName(String roomname) {
        return ads.get(roomname);
    }

    public void setAds(String roomname,List<AdvertItem> ads) {
        this.ads.put(roomname,ads);
    }
    
    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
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
    
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
    public void addRoomCred(String room,String username) {
        this.roomCreds.put(room, username);
        this.roomsstr = getRoomNames();
    }

    public String getRoomsstr() {
        return roomsstr;
    }

    public void setRoomsstr(String roomsstr) {
        this.roomsstr = roomsstr;
    }
   
    public String getRoomCredName(String room) {
        return this.roomCreds.get(room);
    }
    
    public Map<String, String> getRoomCreds() {
        return roomCreds;
    }

    /**
     * Joins room names with a comma and a space in HashMap iteration order, e.g. rooms lobby and
     * music give "lobby, music" or "music, lobby"; an empty map gives an empty string.
     */
    public String getRoomNames() {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : roomCreds.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(", ");
            }
            sb.append(entry.getKey());
        }
        return sb.toString();
    }

    public void setRoomCreds(Map<String, String> roomCreds) {
        this.roomCreds = roomCreds;
    }

    public void setRoomsListStr(String roomsstr) 
    {
        this.roomsstr = roomsstr;
    }
    
    public void removeRoomCred(String room) {
        this.roomCreds.remove(room);
        this.roomsstr = getRoomNames();
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getRemoteippaddress() {
        return remoteippaddress;
    }

    public void setRemoteippaddress(String remoteippaddress) {
        this.remoteippaddress = remoteippaddress;
    }

    public String getUsedIpaddress() {
        return usedIpaddress;
    }

    public void setUsedIpaddress(String usedIpaddress) {
        this.usedIpaddress = usedIpaddress;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Long getTransRate() {
        return transRate;
    }

    public void setTransRate(Long transRate) {
        this.transRate = transRate;
    }
    
    
    @Override
    public boolean equals(Object input) 
    {
        if (this == input) 
        {
            return true;
        }
        if (input == null) {
            return false;
        }
        if (getClass() != input.getClass()) {
            return false;
        }
        
        UserInfo user = (UserInfo) input;
        
        return this.ipaddress.equals(user.ipaddress) && this.remoteippaddress.equals(user.remoteippaddress)&&
                this.port == user.port && this.remotePort == user.remotePort && this.nickName.equals(user.nickName);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(ipaddress, remoteippaddress, port, remotePort, nickName);
    }
}
