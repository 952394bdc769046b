package com.mibevia.interfaces;

//Interface for internal frames that are sortable. This is used to drive the to sorting function
public interface TileSortable {
    
    //Method that gets the most recent index of the window
    public int getMostRecentIndex();
    
    //Method that sets the most recent index of the window
    public void setMostRecentIndex(int recentIndex);

}
