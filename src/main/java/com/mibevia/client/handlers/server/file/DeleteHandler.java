/*
 * Deletes a file or a whole folder inside a shared resource. The target's first segment selects
 * the resource, its other segments are placed under the resource's local location, and the file
 * name from the message's resource record completes the path. Deletion happens only when that path
 * stays within the location and the record's type is FOLDER or FILE. An empty Delete message is
 * queued back unless the user is in the middle of a transfer.
 */
package com.mibevia.client.handlers.server.file;

import com.mibevia.client.handlers.server.base.FileServerHandler;
import com.mibevia.client.servers.FileServer;
import com.mibevia.enums.FileOperations;
import com.mibevia.enums.ResourceType;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.FileMessage;
import com.mibevia.messages.Message;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.NamedResource;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;
import com.mibevia.utils.file.FilePath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DeleteHandler extends FileServerHandler {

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

            BaseResource resourceFound = resource.findResource(resourceName, user.getUsername());
            NamedResource rec = msg.getResource();

            String fileName = rec.getName();
            List<String> strsArry = new ArrayList<String>();
            strsArry.add(resourceFound.getLocation());
            // Skips index 0, the resource name; for the root target pathArry holds one empty
            // entry, so only the location and the file name are used.
            for(int i=0; i < pathArry.size(); i++) {
                if(i != 0) {
                    strsArry.add(pathArry.get(i));
                }
            }

            boolean deleteSuccess = false;
            // Computed once and required by both branches below; a record of any other resource
            // type deletes nothing.
            boolean inShare = isWithin(resourceFound.getLocation(), new File(String.join(File.separator, strsArry) + File.separator + fileName));
            if(inShare && rec.getResourceType() == ResourceType.FOLDER) {
                try {
                    // Removes the folder together with all its contents; an IOException is only
                    // printed.
                    FileUtils.deleteDirectory(new File(String.join(File.separator, strsArry) + File.separator + fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                deleteSuccess = true;
            } else if(inShare && rec.getResourceType() == ResourceType.FILE) {
                File delFile = new File(String.join(File.separator, strsArry) + File.separator + fileName);
                // File.delete removes a single file, and its boolean result does not change the
                // reply.
                delFile.delete();
                deleteSuccess = true;
            }

            // isTransferring is set by the download and upload handlers, so once either has run
            // for this user the reply is withheld.
            if(!user.isTransferring) {
                output.add(new OutputItem(new Message(FileOperations.Delete.ordinal(), ""), user));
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
