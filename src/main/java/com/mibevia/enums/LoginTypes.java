package com.mibevia.enums;

//Class for strings representing different login types
public class LoginTypes {
    
    //List of permissions selectable for a normal user
    public static String[] AllTypes = {"Guest", "Normal"};
    
    //List of permissions selectable for chat user
    public static String[] AllRoomTypes = {"Owner", "Normal", "Guest"};
    
    //Type for users logging into chat servers
    public static String Normal = "Normal";
    /**
     * The same text appears in AllTypes and AllRoomTypes, so these constants and the lists must
     * stay in step.
     */
    public static String Guest = "Guest";
    
    //This is the owner of a room
    public static String Owner = "Owner";
}
