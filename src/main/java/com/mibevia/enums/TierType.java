package com.mibevia.enums;

//Class to hold the different tier types
public class TierType {
    
    //Code used to signify the client tier
    public static int CLIENT = 1;
    
    //Code used to signify the server tier
    public static int SERVER = 2;

}
