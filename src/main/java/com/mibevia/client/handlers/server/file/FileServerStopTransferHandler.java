/*
 * Asks the user's transfer worker to stop by putting a job with type 0, empty names and zero sizes
 * on the user's queue, waiting until the worker takes it; no reply is added.
 */
package com.mibevia.client.handlers.server.file;

import com.mibevia.client.handlers.server.base.FileServerHandler;
import com.mibevia.client.servers.FileServer;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.Message;
import com.mibevia.messagesdep.FileTransferMsg;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.List;

public class FileServerStopTransferHandler extends FileServerHandler {

    @Override
    public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> fileServerHandleMessage(FileServer<V, C, R> worker, V message, R resource, UserInfo user) {
        if(message != null && message instanceof Message) {
            try {
                // Requires an earlier start-transfer request for this user, since that request
                // creates the queue read here.
                worker.fileMessages.get(user).put(new FileTransferMsg(0, "", "", 0L, 0L, ""));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return output;
    }
}
