package com.mibevia.enums;

/**
 * Integer codes for chat user kinds, starting at 1.
 */
public class ChatUserType {
    //Code for a regular user
    public static int REGULAR = 1;
    
    //Code for a file user
    public static int FILE = 2;        
}
