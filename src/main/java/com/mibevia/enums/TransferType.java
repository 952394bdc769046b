package com.mibevia.enums;

//Class to hold different types of transfer operations
public class TransferType {
    
    //Code used to signify a download
    public static int DOWNLOAD = 1;
    
    //Code used to signify a resumed action
    public static int RESUME = 2;

    //Code used to signify an upload
    public static int UPLOAD = 3;
    
}
