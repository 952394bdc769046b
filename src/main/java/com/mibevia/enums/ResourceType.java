package com.mibevia.enums;

/**
 * Integer codes for resource kinds, starting at 1, kept as plain ints rather than an enum.
 */
public class ResourceType {
    
    //Represents a drive on a system
    public static int DRIVE = 1;
    
    //Represents a folder on a system
    public static int FOLDER = 2;
    
    //Represents a file on a system
    public static int FILE = 3;
    
    //Represents the parent directory
    public static int PARENT_DIR = 4;
    
    
}
