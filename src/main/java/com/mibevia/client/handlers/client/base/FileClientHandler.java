package com.mibevia.client.handlers.client.base;

import com.mibevia.client.clients.FileClient;
import com.mibevia.client.ui.workers.AbstractClient;
import com.mibevia.messages.Message;
import com.mibevia.resource.SecuredResource;

/**
 * The abstract base class for FileClient handlers.
 *
 */
public abstract class FileClientHandler extends ClientHandler {

    /**
     * Handles a message for a FileClient. Called from clientHandleMessage when the client is a FileClient.
     *
     * @param <V>        the type of message object
     * @param msg        the msg
     * @param fClient    the file client
     */
    public abstract <V extends Message, M extends SecuredResource> void fileClientHandleMessage(V msg, FileClient fClient);

    /**
     * Narrows the generic client to FileClient before dispatching.
     */
    @Override
    public <V extends Message, M extends SecuredResource, C extends AbstractClient> void clientHandleMessage(V msg, C client) {
        // Null and any client that is not a FileClient fall through silently, so
        // fileClientHandleMessage only ever sees a FileClient and never a null client.
        if (client != null && client instanceof FileClient) {
            FileClient fileClient = (FileClient) client;
            fileClientHandleMessage(msg, fileClient);
        }
    }

}
