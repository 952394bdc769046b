package com.mibevia.enums;

//Enum representing different types of chat sessions
public enum ChatType {
    
    //Server side chat to the host chat server
    SERVER,
    
    //Chat sessions used to chat in rooms
    ROOM,
    
    //Chat used to chat directly to a client to another
    DIRECT
    
}
