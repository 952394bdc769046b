/*
 * Kicks a named user out of a room. The user, looked up on the server-level resource, is removed
 * from the room and loses its room credential, then gets a Kick code message. Every remaining
 * member other than that name gets an ExitRoom message. Both messages echo the operation code from
 * the incoming message.
 */
package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.enums.ChatOperations;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.messages.UserMessage;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.List;

public class ChatRoomKickHandler extends ChatServerHandler {

	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		//client sends a UserMessage, we reply with UserCodeMessages
		if(message != null && (message instanceof UserMessage)) {
			UserMessage msg = (UserMessage)message;
			SecuredResource selroom = (SecuredResource)resource.getSrvrResourceByName(msg.getTarget());
			UserInfo selUser = resource.getUserInfoByName(msg.getUserName());
			// Removal comes first, so the member loop below covers only those still in the room.
			selroom.removeUserInfo(selUser);
			selUser.removeRoomCred(selroom.getName());
			
			output.add(new OutputItem(new UserCodeMessage(ChatOperations.Kick.ordinal(), msg.getTarget(), 
					msg.getUserName(), msg.getOperation()), selUser));
			for(UserInfo iteruser : selroom.getUserInfos()) {
				// The name check skips any remaining entry with the kicked name, so the kicked
				// user gets only the Kick notice from this handler.
				if(!iteruser.getNickName().equals(msg.getUserName()))
					output.add(new OutputItem(new UserCodeMessage(ChatOperations.ExitRoom.ordinal(), msg.getTarget(), 
								msg.getUserName(), msg.getOperation()), iteruser));
			}
		}
		return output;
	}
}
