package com.mibevia.interfaces;

//Interface used for objects that should have a name
public interface hasName {
    
    //Method to get the name of the object
    public String getObjName();
    
    //Method to set the name of the object
    public void setObjName(String name);
    
}
