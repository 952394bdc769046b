/*
 * Closes a room tab on a kick notice. A UserCodeMessage is passed whole to the client's ccm, which
 * chooses the tab to close; any other message type is ignored.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.resource.SecuredResource;

public class ChatClientKickHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if( msg != null && msg instanceof UserCodeMessage ) {
            UserCodeMessage message = (UserCodeMessage) msg;
            client.ccm.closeRoomTab(message);
        }
    }
    
}
