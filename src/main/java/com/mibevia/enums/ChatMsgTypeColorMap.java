package com.mibevia.enums;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

//Class to store the colors for different messages shown in the chat rooms
public class ChatMsgTypeColorMap {
    
    //Map associating the colors for messages with a type of message
    public static Map<Integer, Color> colorMap;
    
    //Initalize the colorMap to set the colors for messages
    static {
        //Create new color map
        colorMap = new HashMap<Integer, Color>();
        
        //Define the colors for different types of messages for the output
        
        //Green joined
        colorMap.put(ChatOperations.InRoom.ordinal(), new Color(47, 128, 47));
        
        //Blue left
        colorMap.put(ChatOperations.ExitRoom.ordinal(), new Color(0, 0, 255));
        
        //Orange kick
        colorMap.put(ChatOperations.Kick.ordinal(), new Color(223, 128, 21));
        
        //Red ban
        colorMap.put(ChatOperations.Ban.ordinal(), new Color(255, 0, 0));
        
        //Black message
        colorMap.put(ChatOperations.ChatRoomMessage.ordinal(), new Color(0, 0, 0));
        
        //Black direct message
        colorMap.put(ChatOperations.DirectChat.ordinal(), new Color(0, 0, 0));
        
        //Server message
        colorMap.put(ChatOperations.ServerStatus.ordinal(), new Color(133,146,158));
        
        //Room removed
        colorMap.put(ChatOperations.RoomRemove.ordinal(), new Color(133,146,158));
    }
    
}
