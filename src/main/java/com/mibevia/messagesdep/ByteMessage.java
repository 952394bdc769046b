/*
 * Encodes toString() as bytes, prefixed by its decimal byte length.
 */
package com.mibevia.messagesdep;

public class ByteMessage {
    
    public byte[]getBytes(){
        String msg = this.toString();
        int length = msg.getBytes().length;
        msg = length + msg;
        return msg.getBytes();
    }
}
