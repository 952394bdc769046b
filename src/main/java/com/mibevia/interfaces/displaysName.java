package com.mibevia.interfaces;

//Interface used for objects that should have a getDisplayName method
public interface displaysName {
    
    //Method to get the name that will be used for a gui list
    public String getDisplayName();
    
}
