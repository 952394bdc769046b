/*
 * Queues an upload for the user's transfer worker. It marks the user as transferring and builds
 * the destination directory from the resource's location and the target's remaining segments. When
 * the destination file lies within that location, it puts an UPLOAD FileTransferMsg on the user's
 * queue in worker.fileMessages, and put waits until the worker takes it. No reply is added here.
 */
package com.mibevia.client.handlers.server.file;

import com.mibevia.client.handlers.server.base.FileServerHandler;
import com.mibevia.client.servers.FileServer;
import com.mibevia.enums.TransferType;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.FileMessage;
import com.mibevia.messages.Message;
import com.mibevia.messagesdep.FileTransferMsg;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.NamedResource;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;
import com.mibevia.utils.file.FilePath;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class UploadHandler extends FileServerHandler {

    @Override
    public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> fileServerHandleMessage(FileServer<V, C, R> worker, V message, R resource, UserInfo user) {
        if(message != null && message instanceof FileMessage) {
            FileMessage msg = (FileMessage) message;

            String msgrecname = msg.getTarget();
            List<String> pathArry = new ArrayList<String>();
            String resourceName, selPath;

            if(!FilePath.isRootPath(msgrecname)) {
                pathArry = FilePath.getPathArray(msgrecname);
                resourceName = pathArry.get(0).trim();
                selPath = String.join(File.separator,pathArry);
            } else {
                resourceName = File.separator; selPath = File.separator;
                pathArry.add("");
            }

            // Set before the containment check, so a rejected path still leaves the user marked as
            // transferring.
            user.isTransferring = true;
            BaseResource resourceFound = resource.findResource(resourceName, user.getUsername());
            NamedResource newrec = msg.getResource();

            String fileName = newrec.getName();
            List<String> strsArry = new ArrayList<String>();
            strsArry.add(resourceFound.getLocation());
            // Index 0 is the resource name; for the root target pathArry holds one empty entry, so
            // the directory is just the location.
            for(int i=0; i < pathArry.size(); i++) {
                if(i != 0) {
                    strsArry.add(pathArry.get(i));
                }
            }

            if(isWithin(resourceFound.getLocation(), new File(String.join(File.separator, strsArry) + File.separator + fileName))) {
                try {
                    // Offset and size come from the client's record rather than from disk, since
                    // the destination may not exist yet. The user's queue must already exist from
                    // a start-transfer request.
                    worker.fileMessages.get(user).put(new FileTransferMsg(TransferType.UPLOAD, fileName, String.join(File.separator, strsArry), newrec.getOffset(), newrec.getSize(), ""));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return output;
    }

    private static boolean isWithin(String base, File target) {
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path targetPath = target.toPath().toAbsolutePath().normalize();
        return targetPath.startsWith(basePath);
    }
}
