/*
 * Declares the server-side handler step: given the server, a message, its resource and the sending
 * user, a subclass returns a list of output items.
 */
package com.mibevia.handlers.base;

import com.mibevia.messages.Message;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;
import com.mibevia.server.AbstractServer;

import java.util.List;

public abstract class ServerHandler extends Handler {

    public abstract <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> serverHandleMessage(AbstractServer<V, C, R> server, V message, R resource, UserInfo user);
}
