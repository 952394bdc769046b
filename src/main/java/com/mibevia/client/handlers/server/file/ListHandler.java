/*
 * Builds a directory listing for the client. A root target lists the resources available to the
 * user; any other target lists the folder under the resource's local location named by the rest of
 * the path. Either way one FileListReplyMessage is queued, carrying the List operation, the
 * selected path and the requested list type. Afterwards the user's remote path is recorded in the
 * activity model.
 */
package com.mibevia.client.handlers.server.file;

import com.mibevia.client.handlers.server.base.FileServerHandler;
import com.mibevia.client.servers.FileServer;
import com.mibevia.enums.ChannelSubCodeType;
import com.mibevia.enums.FileOperations;
import com.mibevia.enums.TransferType;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.FileListMessage;
import com.mibevia.messages.FileListReplyMessage;
import com.mibevia.messages.Message;
import com.mibevia.messagesdep.FileBrowseMsg;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.NamedResource;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;
import com.mibevia.utils.file.FileBrowse;
import com.mibevia.utils.file.FilePath;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ListHandler extends FileServerHandler {

    @Override
    public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> fileServerHandleMessage(FileServer<V, C, R> worker, V message, R resource, UserInfo user) {
        if(message != null && message instanceof FileListMessage) {
            FileListMessage msg = (FileListMessage) message;

            // "/ResourceName/path/to/file/folder"
            String msgrecname = msg.getTarget();
            List<String> pathArry = new ArrayList<String>();
            String resourceName, selPath;

            if(!FilePath.isRootPath(msgrecname)) {
                pathArry = FilePath.getPathArray(msgrecname);
                resourceName = pathArry.get(0).trim();
                selPath = String.join(File.separator,pathArry);                   // "ResourceName/path/to/file/folder"
            } else {
                resourceName = File.separator; selPath = File.separator;
                pathArry.add("");
            }

            // The found resource is used only by the non-root branch below.
            BaseResource resourceFound = resource.findResource(resourceName, user.getUsername());
            if(FilePath.isRootPath(selPath)) {                         // display directories
                // append to browse list, allowed resources
                List<NamedResource> validResources = resource.getAvailableResources(user.getUsername());
                // LIST_TO_QUEUE requests mark entries with the DOWNLOAD transfer type; other list
                // types pass 0.
                FileBrowseMsg fileBrowse = new FileBrowseMsg(msg.getListType() == ChannelSubCodeType.LIST_TO_QUEUE ? TransferType.DOWNLOAD : 0, selPath, validResources);
                output.add(new OutputItem(new FileListReplyMessage(FileOperations.List.ordinal(), selPath, msg.getListType(), fileBrowse.files), user));
            } else {      // display files in resourceName/subdirs + selPath
                // e.g. location /srv/docs and target segments Docs, sub, x give selPath Docs/sub/x
                // and browsePath /srv/docs//sub/x; quoting makes the resource name match literally
                // even if it holds regex characters.
                String browsePath = resourceFound.getLocation() + File.separator + selPath.replaceFirst(Pattern.quote(resourceName),"");
                FileBrowseMsg fileBrowse;
                // A path that normalizes outside the location still gets a reply, but with an
                // empty list.
                if(isWithin(resourceFound.getLocation(), new File(browsePath))) {
                    fileBrowse = new FileBrowseMsg(TransferType.DOWNLOAD, selPath, new FileBrowse(msg.getListType() == ChannelSubCodeType.LIST_TO_QUEUE ? TransferType.DOWNLOAD : 0, browsePath).getFiles());
                } else {
                    fileBrowse = new FileBrowseMsg(TransferType.DOWNLOAD, selPath, new ArrayList<NamedResource>());
                }
                output.add(new OutputItem(new FileListReplyMessage(FileOperations.List.ordinal(), selPath, msg.getListType(), fileBrowse.files), user));
            }

            // Runs for both branches, including rejected paths, and records the selected path
            // rather than the local one.
            worker.fsm.activityModel.updateRemotePath(user, selPath, 0, 3);
        }
        return output;
    }

    /**
     * Path.startsWith compares whole name elements after normalizing, so a sibling folder sharing
     * a prefix, such as /srv/docs2, is not treated as inside /srv/docs.
     */
    private static boolean isWithin(String base, File target) {
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path targetPath = target.toPath().toAbsolutePath().normalize();
        return targetPath.startsWith(basePath);
    }
}
