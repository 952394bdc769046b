package com.mibevia.enums;

//List of types of data stored about a user
public class UserInfoType {
    
    //Room action information
    public static int ROOM_ACTION = 1;
    
    //Advertisement information
    public static int ADVERTISEMENT = 3;
    
}
