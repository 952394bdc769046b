package com.mibevia.client.handlers.client.base;

import com.mibevia.client.ui.workers.AbstractClient;
import com.mibevia.handlers.base.Handler;
import com.mibevia.messages.Message;
import com.mibevia.resource.SecuredResource;

/**
 * The abstract base class for client handlers.
 *
 */
public abstract class ClientHandler extends Handler {

    /**
     * Handles a message for the given client.
     *
     */
    public abstract <V extends Message, M extends SecuredResource, C extends AbstractClient> void clientHandleMessage(V msg, C client);

}
