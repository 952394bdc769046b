package com.mibevia.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Both maps are keyed by ChatOperations ordinals. messageMap texts start with a space so they
 * follow a user name. exitServerMsgMap texts end with ": " so a name follows them. An operation
 * with no entry gives null from get().
 */
public class ChatRoomMsgType {
    
    //Map for messages pretaining to someone entering or leaving the chat room
    public static Map<Integer, String> messageMap;
    
    //Map for messages pretaining to someone quiting or being removed from the server
    public static Map<Integer, String> exitServerMsgMap;
    
    //Initalize mappings for chat room messages
    static {
        
        //Populate messages for someone entering or leaving the room
        messageMap = new HashMap<Integer, String>();
        
        //Format message that signifies someone joined the room
        messageMap.put(ChatOperations.InRoom.ordinal(), " has joined the room.");
        
        //Format message that signifies someone has been kicked from the room
        messageMap.put(ChatOperations.Kick.ordinal(), " has been kicked from the room.");
        
        //Format message that signifies someone has been banned from the room
        messageMap.put(ChatOperations.Ban.ordinal(), " has been banned from the room.");
        
        //Format message that signifies someone has left the room
        messageMap.put(ChatOperations.ExitRoom.ordinal(), " has left the room.");
        
        
        
        //Populate messages for someone exiting the server from the client's side
        exitServerMsgMap = new HashMap<Integer, String>();
        
        //Format message to say they have been kicked
        exitServerMsgMap.put(ChatOperations.Kick.ordinal(), "You have been kicked from: ");
        
        //Format message to say they have been banned
        exitServerMsgMap.put(ChatOperations.Ban.ordinal(), "You have been banned from: ");
        
        //Format message to say the server is closing
        exitServerMsgMap.put(ChatOperations.RoomRemove.ordinal(), "This room has been closed by server: ");
    }
}
