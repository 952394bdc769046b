/*
 * Answers a client's access check for one file in a shared resource. The first segment of the
 * message target names the resource, and the worker checks that the user may perform the message's
 * request type on it before any path is built. The remaining segments and the file name from the
 * message's resource record are joined under the resource's local location. Each outcome queues
 * one AccessCheckReplyMessage. Its number is -1 when access is refused, the path leaves the
 * location or appending is not allowed, the file length when an existing file may be appended to,
 * and 0 otherwise.
 */
package com.mibevia.client.handlers.server.file;

import com.mibevia.client.handlers.server.base.FileServerHandler;
import com.mibevia.client.servers.FileServer;
import com.mibevia.enums.FileOperations;
import com.mibevia.enums.TransferType;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.AccessCheckReplyMessage;
import com.mibevia.messages.FileRequestMessage;
import com.mibevia.messages.Message;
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

public class AccessCheckHandler extends FileServerHandler {

    @Override
    public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> fileServerHandleMessage(FileServer<V, C, R> worker, V message, R resource, UserInfo user) {
        if(message != null && message instanceof FileRequestMessage) {
            FileRequestMessage msg = (FileRequestMessage) message;

            String msgrecname = msg.getTarget();
            List<String> pathArry = new ArrayList<String>();
            String resourceName, selPath;

            // For the root target the resource name is the separator itself, and one empty segment
            // is added so that index 0 still exists.
            if(!FilePath.isRootPath(msgrecname)) {
                pathArry = FilePath.getPathArray(msgrecname);
                resourceName = pathArry.get(0).trim();
                selPath = String.join(File.separator,pathArry);
            } else {
                resourceName = File.separator; selPath = File.separator;
                pathArry.add("");
            }

            boolean isValid = worker.validateResourceUser(msg.getRequestType(), resourceName, user);
            if(isValid) {
                BaseResource resourceFound = resource.findResource(resourceName, user.getUsername());
                List<String> pathArryTemp = FilePath.getPathArray(msgrecname);
                NamedResource tempRec = msg.getResource();

                String fileName = tempRec.getName();
                List<String> strsArry = new ArrayList<String>();
                strsArry.add(resourceFound.getLocation());
                // Index 0, the resource name, is replaced by the location; e.g. segments Docs, sub
                // with location /srv/docs and file name a.txt give /srv/docs/sub/a.txt.
                for(int i=0; i < pathArryTemp.size(); i++) {
                    if(i != 0) {
                        strsArry.add(pathArryTemp.get(i));
                    }
                }

                File selFile = new File(String.join(File.separator, strsArry) + File.separator + fileName);
                // A name whose .. segments normalize to a place outside the location is answered
                // like a refusal, with -1.
                if(!isWithin(resourceFound.getLocation(), selFile)) {
                    AccessCheckReplyMessage mesg = new AccessCheckReplyMessage(FileOperations.AccessCheck.ordinal(), resourceName, -1L);
                    output.add(new OutputItem(mesg, user));
                } else if(selFile.exists() && tempRec.getTransferType() == TransferType.UPLOAD) {
                    // file name exists
                    boolean isAppValid = worker.validateResourceUser(FileOperations.Append.ordinal(), resourceName, user);
                    // Appending needs its own permission; when it is granted the reply number is
                    // the existing length, e.g. 4096 for a 4096-byte file.
                    if(isAppValid) {
                        //client can upload and append
                        AccessCheckReplyMessage mesg = new AccessCheckReplyMessage(FileOperations.AccessCheck.ordinal(), resourceName, selFile.length());
                        output.add(new OutputItem(mesg, user));
                    } else {
                        //client can upload, but cant append
                        AccessCheckReplyMessage mesg = new AccessCheckReplyMessage(FileOperations.AccessCheck.ordinal(), resourceName, -1L);
                        output.add(new OutputItem(mesg, user));
                    }
                } else {
                    // client can download or upload - file does not exist
                    AccessCheckReplyMessage mesg = new AccessCheckReplyMessage(FileOperations.AccessCheck.ordinal(), resourceName, 0L);
                    // Reached when the file is not on disk or the request is not an upload, so
                    // downloads of existing files also get 0.
                    output.add(new OutputItem(mesg, user));
                }
            } else {
                //client can't upload or download
                AccessCheckReplyMessage mesg = new AccessCheckReplyMessage(FileOperations.AccessCheck.ordinal(), resourceName, -1L);
                output.add(new OutputItem(mesg, user));
            }
        }
        return output;
    }

    /**
     * Both paths are made absolute and normalized before Path.startsWith, which compares whole
     * name elements rather than characters.
     */
    private static boolean isWithin(String base, File target) {
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path targetPath = target.toPath().toAbsolutePath().normalize();
        return targetPath.startsWith(basePath);
    }
}
