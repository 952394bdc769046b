package com.mibevia.interfaces;

/**
 * Implemented by objects that can report whether they are connected.
 */
public interface hasConnectionStatus {

    //Method to find if the object has a connection
    public boolean isConnected();
    
}
