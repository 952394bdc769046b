/*
 * Removes the requesting user from the room named in a UserMessage. Every current member, the
 * leaving user included, is sent an ExitRoom code message. Then the user's ads for that room are
 * cleared, the user is removed from the room and loses its room credential. Finally the server's
 * activity and rooms models are updated.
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

import java.util.ArrayList;
import java.util.List;

public class ChatRoomExitHandler extends ChatServerHandler {

	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		//get room
		//notify room members
		//remove user from room
		//remove room from cred
		if(message != null && (message instanceof UserMessage)) {
			UserMessage msg = (UserMessage)message;
			SecuredResource selroom = (SecuredResource)resource.getSrvrResourceByName(msg.getTarget());
			// Notices are queued before removal, so the leaving user, still a member, also
			// receives one.
			for(UserInfo iteruser : selroom.getUserInfos()) {
				output.add(new OutputItem(new UserCodeMessage(ChatOperations.ExitRoom.ordinal(), msg.getTarget(), 
						user.getNickName(), ChatOperations.ExitRoom.ordinal()), iteruser));
			}
			// The user's ads for this room are reset to an empty list rather than removed.
			user.setAds(selroom.getName(), new ArrayList<>());
			selroom.removeUserInfoByName(user.getNickName());
			user.removeRoomCred(selroom.getName());
			
			worker.csm.activityModel.updateRooms(user, user.getRoomsstr(), 0, 4);
			worker.csm.roomsModel.updateRooms(selroom, 0, 1);
		}
		return output;
	}

}
