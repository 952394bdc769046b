/*
 * Creates one directory named by the message target inside the local folder of the target's first
 * segment, but only if the resolved path stays within that folder and does not exist yet. Nothing
 * is ever added to the output, so the sender gets no reply from this handler.
 */
package com.mibevia.client.handlers.server.file;

import com.mibevia.client.handlers.server.base.FileServerHandler;
import com.mibevia.client.servers.FileServer;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.Message;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;
import com.mibevia.utils.file.FilePath;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CreateDirHandler extends FileServerHandler {

    @Override
    public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> fileServerHandleMessage(FileServer<V, C, R> worker, V message, R resource, UserInfo user) {
        if(message != null && message instanceof Message) {
            // CreatDir is registered and sent as a plain Message: only its target is read.
            Message msg = message;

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

            // The directory path is the resource location followed by the target with the resource
            // name stripped; e.g. location /srv/docs and target segments Docs, new give
            // /srv/docs//new, which File reduces to /srv/docs/new.
            BaseResource resourceFound = resource.findResource(resourceName, user.getUsername());
            File afile = new File(resourceFound.getLocation() + File.separator + selPath.replaceFirst(Pattern.quote(resourceName),""));   // full local path
            // mkdir creates only the last level, so a target whose parent folders are missing
            // produces no directory.
            if (isWithin(resourceFound.getLocation(), afile) && !afile.exists()) {
                afile.mkdir();
            }
        }
        return output;
    }

    /**
     * Absolute, normalized paths are compared element by element, so ../ segments leading out of
     * the location fail the check.
     */
    private static boolean isWithin(String base, File target) {
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path targetPath = target.toPath().toAbsolutePath().normalize();
        return targetPath.startsWith(basePath);
    }
}
