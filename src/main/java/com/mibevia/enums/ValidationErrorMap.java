package com.mibevia.enums;

import java.util.HashMap;
import java.util.Map;

//Map for the different Enum types for Validation
public class ValidationErrorMap {
    
    //Map of the different error codes for something failing validation for a resource
    public static Map<Integer, String> map;
    
    //Populate map so errors can be printed out
    static {
        // Keyed by ValidationErrorCodes ordinals, so OK is 0 and Banned is 4. Reordering that enum
        // changes which message each key returns.
        map = new HashMap<Integer, String>();
        
        //Put error codes values and their messages
        map.put(ValidationErrorCodes.OK.ordinal(), "Valid");
        map.put(ValidationErrorCodes.NoRights.ordinal(), "Not enough rights");
        map.put(ValidationErrorCodes.InvalidResource.ordinal(), "Invalid resource");
        map.put(ValidationErrorCodes.InvalidCrdentials.ordinal(), "Invalid crdentials");
        map.put(ValidationErrorCodes.Banned.ordinal(), "Youre banned");
    }
    
}
