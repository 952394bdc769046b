package com.mibevia.client.handlers.client.base;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.ui.workers.AbstractClient;
import com.mibevia.messages.Message;
import com.mibevia.resource.SecuredResource;

/**
 * The abstract base class for ChatClient handlers.
 *
 */
public abstract class ChatClientHandler extends ClientHandler {

    /**
     * Handles a message for a ChatClient. Called from clientHandleMessage when the client is a ChatClient.
     *
     */
    public abstract <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client);

    @Override
    public <V extends Message, M extends SecuredResource, C extends AbstractClient> void clientHandleMessage(V msg, C client) {
        // Null and any client that is not a ChatClient are ignored silently, so only ChatClient
        // instances ever reach chatClientHandleMessage; other client types get no error.
        if (client != null && client instanceof ChatClient) {
            ChatClient chatClient = (ChatClient) client;
            chatClientHandleMessage(msg, chatClient);
        }
    }

}
