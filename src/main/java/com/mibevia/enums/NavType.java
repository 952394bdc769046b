package com.mibevia.enums;

//Navigation item types used throughout code
public enum NavType {
    
    //ROOT_ITEM is the root node's icon property
    ROOT_ITEM,
    
    //CHAT_CLIENT is used for nodes in reference to a Chat node
    CHAT_CLIENT,
    
    //FILE_CLIENT is used for nodes in reference to a File node
    FILE_CLIENT,
    
    //CHAT_SERVER is the the Chat server icon
    CHAT_SERVER,
    
    //FILE_SERVER is the the File server icon
    FILE_SERVER,
    
    //ADD_ITEM is the the add icon
    ADD_ITEM,
    
    //CHAT_SITE is the the Chat site icon
    CHAT_SITE,
    
    //FILE_SITE is the the File site icon
    FILE_SITE,
    
    /**
     * These ordinals do not match IconType, which lists the shared names in another order.
     * Matching the two enums by ordinal gives the wrong constant.
     */
    FAVORITE_ROOMS
    
}
