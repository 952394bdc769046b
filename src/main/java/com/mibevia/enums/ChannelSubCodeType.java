package com.mibevia.enums;

//Class to hold different types for the channel
public class ChannelSubCodeType {
    
    //Code used to signify alert goes from the directories list to the transfer queue
    public static int LIST_TO_QUEUE = 1;
    
    //Code used to signify alert goes from the directories list to the remote side
    public static int LIST_TO_REMOTE = 2;

}
