package com.mibevia.enums;

import java.util.HashMap;
import java.util.Map;

//Class for storing different types ints for search types and there associated names
public class SearchType {
    
    //Int to represent search is for movie files
    public static Integer MOVIE = 1;
    
    //Int to represent search is for TV files
    public static Integer TV = 2;
    
    //Int to represent search is for Music files
    public static Integer MUSIC = 3;
    
    //Int to represent search is for book file
    public static Integer BOOKS = 4;
    
    //Int to represent search is for videos
    public static Integer VIDEOS = 5;
    
    //Int to represend search is for apps
    public static Integer APPS = 6;
    
    //Int to represend search is for games
    public static Integer GAMES = 7;
    
    //This function is used to retrieve a mapping of ints to search types
    public static Map<Integer, String> getMapping() {
        
        //Mapping used to represent ints to search types
        Map<Integer, String> mediaTypes = new HashMap<>();
        
        //Map mediatyes with names and types
        mediaTypes = new HashMap<>();
        
        //Add the types of medias
        mediaTypes.put(MOVIE, "Movies");
        // Each call builds a new HashMap, so callers can change their copy without affecting
        // anyone else. Keys run from 1 to 7 with no gaps. HashMap order is unspecified, so sort by
        // key when display order matters.
        mediaTypes.put(MUSIC, "Music");
        mediaTypes.put(TV, "TV");
        mediaTypes.put(BOOKS, "Books");
        mediaTypes.put(VIDEOS, "Videos");
        mediaTypes.put(APPS, "Apps");
        mediaTypes.put(GAMES, "Games");
        
        //return the mapping
        return mediaTypes;
    }
    
    
}
