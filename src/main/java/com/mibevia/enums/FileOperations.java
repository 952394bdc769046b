package com.mibevia.enums;

//Enum for different types of file operations performed
public enum FileOperations {
    
    //Operation to signify there is no operation since there is a value of 0
    NoOp,
    
    //Operation to login
    Login,
    
    //List the file contents of the current directory
    List,
    
    //Operation to download a file
    Download,
    
    //Operation to upload a file
    Upload,
    
    //Delete file
    Delete,
    
    //Create New Directory
    CreatDir,
    
    //Append new message to file
    Append,
    
    //Check user's account information
    AccessCheck,
    
    //Search for files on the host machine
    Search,
    
    //Operation to stream files from other file server
    StartTransfer,
    
    //Operation to pause a download
    StopTransfer,
    
    //Operation to close connection to the server
    Disconnect,
    
    //Used for internally signaling that a file on the list should be moved to the transfer queue
    ListToQueue
}
