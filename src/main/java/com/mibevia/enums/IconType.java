package com.mibevia.enums;

//Icon types used throughout code for creating Icons
public enum IconType {
    
    //ROOT_ITEM is the root node's icon property
    ROOT_ITEM,
    
    //FOLDER is used for nodes in a file list to signify they are folders
    FOLDER,
    
    //ADD_ITEM is the the add icon
    ADD_ITEM,
    
    //CHAT_CLIENT is used for nodes in reference to a Chat node
    CHAT_CLIENT,
    
    //FILE_CLIENT is used for nodes in reference to a File node
    FILE_CLIENT,
    
    //CHAT_SERVER is the the Chat server icon
    CHAT_SERVER,
    
    //FILE_SERVER is the the File server icon
    FILE_SERVER,
    
}
