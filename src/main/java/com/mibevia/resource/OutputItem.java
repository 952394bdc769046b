/*
 * Pairs an outgoing Message with the user it is addressed to. The message's runtime class is
 * recorded so a caller can get the message back with its own type.
 */
package com.mibevia.resource;

import com.mibevia.messages.Message;

public class OutputItem {

    Message message;
    Class<? extends Message> messageType;
    UserInfo destUser;

    public OutputItem(Message message, UserInfo destUser) {
	this.message = message;
	// The class is taken once here, and a null message throws NullPointerException.
	this.messageType = message.getClass();
	this.destUser = destUser;
    }
    
    /**
     * messageType.cast checks only against the recorded class. The cast to T is unchecked, so a
     * wrong T throws ClassCastException where the caller uses the result.
     */
    public <T extends Message> T getMessage(){
	return (T) messageType.cast(message);
    }

    /**
     * messageType is not updated here. getMessage casts against the class recorded earlier and
     * throws ClassCastException if the new message is not an instance of it.
     */
    public void setMessage(Message message) {
	this.message = message;
    }

    public Class<? extends Message> getMessageType() {
	return messageType;
    }

    public void setMessageType(Class<? extends Message> messageType) {
	this.messageType = messageType;
    }

    public UserInfo getDestUser() {
	return destUser;
    }

    public void setDestUser(UserInfo user) {
	this.destUser = user;
    }
}
