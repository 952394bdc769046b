package com.mibevia.enums;

//Types of messages sent between each file transfer client and the QueueManager of the file transfer client
public class FileStatusMsgType {
    
    //Represents messages sent from the transfer clients to the queue manager to signal to move onto the next item
    public static int TRANSFER_COMPLETE = 1;
    
    //Represents message sent from the clients to the queue manager to update the statics and status of transfers
    public static int UPDATE_STATS = 2;
    
    //Represents messages sent from the transfer clients to the queue manager when a transfer fails, so the item stays queued
    public static int TRANSFER_FAILED = 3;
    
    
    
}
