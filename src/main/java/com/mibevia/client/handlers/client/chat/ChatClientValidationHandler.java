/*
 * Shows a validation reply as a status line on the main server panel; any message that is not a
 * ValidationCodeReplyMessage is ignored.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.messages.Message;
import com.mibevia.messages.ValidationCodeReplyMessage;
import com.mibevia.resource.SecuredResource;

public class ChatClientValidationHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage( V msg, ChatClient client) {
        if(msg != null && msg instanceof ValidationCodeReplyMessage){
            ValidationCodeReplyMessage message = (ValidationCodeReplyMessage) msg;
            // No room lookup is done here; the whole reply goes straight to the server panel.
            client.ccm.mainServerPanel.addServerStatusMsg(message);
        }
    }
    
}
