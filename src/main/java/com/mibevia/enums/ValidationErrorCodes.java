package com.mibevia.enums;

//Enum for errors related to Validating credentials on Resources
public enum ValidationErrorCodes {
    
    //Operation to signify everything is okay
    OK,
    
    //Operation to signify user does not have rights to perform task
    NoRights,
    
    //Operation to signify the file or dir is invalid or not found
    InvalidResource,
    
    //Invalid credentials
    InvalidCrdentials,
    
    //User is banned
    Banned
}
