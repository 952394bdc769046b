/*
 * Holds one channel message of six fields and converts it to and from colon-separated text. The
 * string constructor parses incoming text, the other two constructors build from values, and
 * toString produces the text that the inherited getBytes prefixes with its length.
 */
package com.mibevia.messagesdep;

public class ChannelMsg extends ByteMessage {
    int code = 0;
    int subcode = 0;
    String resourcename = "";
    String username = "";
    String message = "";
    String destUser = "";
    
    /**
     * Splits on the first five colons. The sixth field takes the rest, so the message may itself
     * contain colons. With fewer than five colons a substring call gets index -1 and throws, and a
     * non-numeric code or subcode throws NumberFormatException.
     */
    public ChannelMsg(String msg){
        int idx = msg.indexOf(":");
        int idx2 = msg.indexOf(":", idx + 1);
        int idx3 = msg.indexOf(":", idx2 + 1);
        int idx4 = msg.indexOf(":", idx3 + 1);
        int idx5 = msg.indexOf(":", idx4 + 1);
        
        code = Integer.parseInt(msg.substring(0, idx));
        subcode = Integer.parseInt(msg.substring(idx + 1, idx2).trim());
        resourcename = msg.substring(idx2 +1, idx3).trim();
        username = msg.substring(idx3+1, idx4).trim();
        destUser = msg.substring(idx4+1, idx5).trim();
        message = msg.substring(idx5+1).trim();
    }
    
    public ChannelMsg(int code, int subcode, String resourcename, String username, String destUser,String message){
        // code, subcode, resourcename/channelname, username, destUser, message
        this.code = code;
        this.subcode = subcode;
        this.resourcename = resourcename;
        this.username = username;
        this.destUser = destUser;
        this.message = message;
    }
    
    /**
     * Same as the six-argument constructor, with subcode fixed at 0.
     */
    public ChannelMsg(int code, String resourcename, String username, String destUser, String message ){
        this.code = code;
        this.subcode = 0;
        this.resourcename = resourcename;
        this.username = username;
        this.destUser = destUser;
        this.message = message;
    }
    
    /**
     * Starts with a colon before the six fields. For example, code 3, subcode 0, "room", "bob",
     * "", "hi" gives ":3:0:room:bob::hi". That text is 17 bytes, so getBytes sends
     * "17:3:0:room:bob::hi".
     */
    public String toString(){
        return ":" + String.join(":", Integer.toString(code) , Integer.toString(subcode), resourcename, username, destUser, message);
    }

    public int getCode() {
        return code;
    }

    public int getSubcode() {
        return subcode;
    }

    public String getSecuredResourceName() {
        return resourcename;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public String getDestUser() {
        return destUser;
    }
    
    
    
}
