package com.mibevia.enums;

//Enum for different types of chat operations performed
public enum ChatOperations {
    
    //Blank operation
    NoOp,
    
    //Login as a user
    Login,
    
    //Disconnect from chat server
    Disconnect,
    
    //Message sent in chat room
    ChatRoomMessage,
    
    //Join a room
    JoinRoom,
    
    //Notification someone has joined a chat room
    InRoom,
    
    //Notification someone has left the chat room
    ExitRoom,
    
    //Message to tell user to create another client to a file server
    RoomCredInfo,
    
    //Tell the server to advertise this room as being availible
    Advertise,
    
    //Get files for manipulation and management
    ManageRoom,
    
    //Set the files that will be shown in room ads
    ManageSetRoom,
    
    //Message to tell user to create another client
    ReplyRoomInfo,
    
    //Set the file visablity in the room
    SetSelfRoomFileAds,
    
    //Get the files that are currently being advertised
    GetSelfRoomFileAds,
    
    //Message sent from server with the list of media to show as advertisements
    ReplySelfRoomFileAds,
    
    //Request or update user advertisements
    RequestUserAds,
    
    //Send user advertisements from server
    ResponseUserAds,
    
    //Message to open a direct chat
    InitDirectChat,
    
    //Direct message sent by a chat session
    DirectChat,
    
    //Operation to kick someone from chat server
    Kick,
    
    //Operation to ban someone from chat server
    Ban,
    
    //Notification from server that room was just removed
    RoomRemove,
    
    //Operation for searching for the list of avaliable chats
    ChatRoomSearch,
    
    //Notify servers are checking files to see if they are correct
    inProgress,
    
    //Message to update server the status of server and current connections
    ServerStatus,
    
    /**
     * Other classes use these ordinals as map keys. Inserting or reordering a constant shifts
     * every later ordinal and breaks those mappings. New values belong after this one.
     */
    ValidReply
}
