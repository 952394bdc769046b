/*
 * Relays a chat message to every member of its target room, including the sender.
 */
package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.ChatMessage;
import com.mibevia.messages.Message;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.List;

public class ChatRoomMessageHandler extends ChatServerHandler {

	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		if(message != null && (message instanceof ChatMessage)) {
			ChatMessage msg = (ChatMessage)message;
			// The sender name in the message is overwritten with the connection's nickname, so
			// whatever name the client put there is replaced.
			msg.setUserName(user.getNickName());
			SecuredResource room = (SecuredResource)resource.getSrvrResourceByName(msg.getTarget());
			for(UserInfo roomuser : room.getUserInfos()) {
				// One output item is queued per member, each pairing the message with that member.
				output.add(new OutputItem(msg, roomuser));
			}		
		}
		return output;
	}

}
