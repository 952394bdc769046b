/*
 * Prepares a per-user transfer session. It copies the server's port, port range, timeout, user
 * limit, resources and credentials into a new SecuredFileResource and creates the user's queue in
 * worker.fileMessages. It then starts a FileServerTransferWorker on the thread pool with that
 * queue and records the worker and the copied resource per user. The reply tells the client which
 * port to use, and the worker's timeout thread is stopped.
 */
package com.mibevia.client.handlers.server.file;

import com.mibevia.client.handlers.server.base.FileServerHandler;
import com.mibevia.client.servers.FileServer;
import com.mibevia.client.ui.workers.FileServerTransferWorker;
import com.mibevia.enums.FileOperations;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.FileListMessage;
import com.mibevia.messages.Message;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredFileResource;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.List;
import java.util.concurrent.SynchronousQueue;

public class FileServerStartTransferHandler extends FileServerHandler {

    @Override
    public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> fileServerHandleMessage(FileServer<V, C, R> worker, V message, R resource, UserInfo user) {
        // Only a SecuredFileResource carries the port settings copied here; for any other resource
        // nothing happens and no reply is sent.
        if(message != null && message instanceof Message && resource instanceof SecuredFileResource) {
            SecuredFileResource localServer = (SecuredFileResource) resource;

            int useport = localServer.getUsePort();

            SecuredFileResource transServerObj = new SecuredFileResource("Site Name", "Default File Server Message",
                    useport, localServer.getPortRangeStart(),
                    localServer.getPortRangeEnd(),
                    localServer.getTimeout(),
                    localServer.getMaxUsers());
            transServerObj.setResources(localServer.getResources());
            transServerObj.setCredentials(localServer.getCredentials());
            transServerObj.resetPortRangeMap();

            // per-user queue feeding the transfer worker
            worker.fileMessages.put(user, new SynchronousQueue<>());
            FileServerTransferWorker transferWorker = new FileServerTransferWorker(worker.fsm, localServer, transServerObj, worker.fileMessages.get(user), user, worker);
            worker.threadPool.submit(transferWorker);
            worker.workers.put(user, transferWorker);
            worker.transServerObjs.put(user, transServerObj);

            output.add(new OutputItem(new FileListMessage(FileOperations.StartTransfer.ordinal(), "", useport), user));

            worker.stopTimeoutThread();
        }
        return output;
    }
}
