/*
 * Runs a search over every cached search location the user may use for the requested list type,
 * and returns all matches in one Search reply. Each cache entry gives a starting path, a depth and
 * a share name. The share is looked up for the user and handed to a FileSearch along with the
 * message target.
 */
package com.mibevia.client.handlers.server.file;

import com.mibevia.client.handlers.server.base.FileServerHandler;
import com.mibevia.client.servers.FileServer;
import com.mibevia.entities.SearchInfoCache;
import com.mibevia.enums.FileOperations;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.FileListMessage;
import com.mibevia.messages.FileListReplyMessage;
import com.mibevia.messages.Message;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.NamedResource;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;
import com.mibevia.utils.file.FileSearch;

import java.util.ArrayList;
import java.util.List;

public class FileSearchHandler extends FileServerHandler {

    @Override
    public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> fileServerHandleMessage(FileServer<V, C, R> worker, V message, R resource, UserInfo user) {
        if(message != null && message instanceof FileListMessage) {
            FileListMessage msg = (FileListMessage) message;

            List<SearchInfoCache> ret = resource.getAvailableResources(user.getUsername(), msg.getListType());

            List<NamedResource> resources = new ArrayList<NamedResource>();
            // With no entries, the reply still goes out with an empty list.
            if(ret != null && ret.size() > 0) {
                for(SearchInfoCache item : ret) {
                    BaseResource shareRes = (BaseResource) resource.getAvailableResourceByName(user.getUsername(),item.getShare());
                    FileSearch searcher = new FileSearch(item.getPath(), msg.getTarget(), item.getDepth(), shareRes);
                    searcher.runSearch();
                    resources.addAll(searcher.getFiles());
                }
            }

            // While the user is transferring no reply is queued, and the collected results are
            // dropped.
            if(!user.isTransferring) {
                output.add(new OutputItem(new FileListReplyMessage(FileOperations.Search.ordinal(), msg.getTarget(), 0, resources), user));
            }
        }
        return output;
    }
}
