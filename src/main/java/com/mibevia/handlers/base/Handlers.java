package com.mibevia.handlers.base;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Handlers {
    
    public List<Integer> resourceOps = new ArrayList<>(); //list of ops that deal with resources
    public Map<Integer, Class<? extends Handler>> messageHandlers = new HashMap<>();
    
    /**
     * Registering an operation again replaces its class, but an earlier resource flag stays in
     * resourceOps.
     */
    public void registerHandler(Integer operation, Class<? extends Handler> handler, boolean isResource) {
        messageHandlers.put(operation, handler);
        
        //if op deals with resource, store in list
        if(isResource == true) {
            resourceOps.add(operation);
        } 
    }
    
    public boolean isResourceOp(Integer operation) {
        
        //check if op is in resource list
        if(resourceOps.contains(operation) == true){
            return true;
        }
        
        return false;
    }

    //op = server, conn message, etc
    public <H extends Handler> H newHandler(Integer operation) {
        // Returns null if the constructor cannot be called. An unregistered operation makes get()
        // return null, and the resulting NullPointerException is not caught here.
        H ret = null;

        try {
            //instantiate the registered handler class through its no-arg constructor
            ret = (H) messageHandlers
                        .get(operation)
                            .getConstructor()
                            .newInstance();
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
            ex.printStackTrace();
        }

        return ret;
    }
    
}
