/*
 * Accepts any message for a ChatClient and does nothing with it, because the handler method body
 * is empty.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.messages.Message;
import com.mibevia.resource.SecuredResource;

public class newInRoomClientHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
    }

}
