/*
 * File server handler that reads nothing from its arguments, adds nothing to output and returns
 * the inherited list unchanged.
 */
package com.mibevia.client.handlers.server.base;

import com.mibevia.client.servers.FileServer;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.Message;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.List;

public class FileNoOpHandler extends FileServerHandler {
	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> fileServerHandleMessage(
			FileServer<V, C, R> worker, V message, R resource, UserInfo user) {
		// Whatever output already holds is returned as is, and worker, message, resource and user
		// are never touched.
		return output;
	}
}
