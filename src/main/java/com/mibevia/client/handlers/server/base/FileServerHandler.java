/*
 * Base for file server handlers. serverHandleMessage forwards to fileServerHandleMessage only when
 * the worker is a FileServer and the resource is a SecuredFileResource; otherwise it does nothing.
 */
package com.mibevia.client.handlers.server.base;

import com.mibevia.client.servers.FileServer;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.Message;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredFileResource;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;
import com.mibevia.server.AbstractServer;

import java.util.List;

public abstract class FileServerHandler extends ServerHandler {
	/**
	 * Implementations add replies to the inherited output list, and serverHandleMessage ignores
	 * the value they return.
	 */
	public abstract <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> fileServerHandleMessage(FileServer<V, C, R> worker, V message, R resource, UserInfo user);
	
	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> serverHandleMessage(
			AbstractServer<V, C, R> worker, V message, R resource, UserInfo user) {
		if(worker != null && (worker instanceof FileServer) && resource != null && (resource instanceof SecuredFileResource)) {
			FileServer fs = (FileServer)worker;
			// The cast to SecuredFileResource is guaranteed by the check above.
			fileServerHandleMessage(fs, message, (SecuredFileResource)resource, user);
		}
		// Output is returned whether or not forwarding happened, so a non-file resource yields the
		// list unchanged.
		return output;
	}
}
