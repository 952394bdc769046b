/*
 * Searches every room on the server for a case-insensitive substring match on the room name. When
 * the request asks for topic search, it also matches on the description. Matches are then filtered
 * by member count and returned as name, description and member-count stats. The result goes out in
 * one ChatRoomSearch response sent only to the requester, even when nothing matches.
 */
package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.enums.ChatOperations;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.ChatRoomStats;
import com.mibevia.messages.ChatSearchRequestMessage;
import com.mibevia.messages.ChatSearchResponseMessage;
import com.mibevia.messages.Message;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserBaseResource;
import com.mibevia.resource.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomSearchServerHandler extends ChatServerHandler {
	
	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {

		if(message != null && (message instanceof ChatSearchRequestMessage)) {
			ChatSearchRequestMessage msg = (ChatSearchRequestMessage)message;
			
			List<ChatRoomStats> ret = new ArrayList<ChatRoomStats>();
			//to find all rooms
			List<UserBaseResource> rooms = resource.getServerResources();
			for(UserBaseResource iterRoom : rooms) {
				SecuredResource curRoom = (SecuredResource)iterRoom;
				// For example, target "Java" matches a room named "javascript". With isTopic
				// false, the description is never checked.
				if(curRoom.getName().toLowerCase().contains(msg.getTarget().toLowerCase()) || 
					(msg.isTopic() && curRoom.getDescription().toLowerCase().contains(msg.getTarget().toLowerCase()))) {
					// A room with a null member list counts as empty. It is included only when the
					// minimum is zero, and the maximum is not checked for it.
					if(curRoom.getUserInfos() == null && msg.getMinUsers() == 0) {
						ret.add(new ChatRoomStats(curRoom.getName(), curRoom.getDescription(), 0));
					} else if(curRoom.getUserInfos() != null && curRoom.getUserInfos().size() >= msg.getMinUsers() && curRoom.getUserInfos().size() <= msg.getMaxUsers()) {
						ret.add(new ChatRoomStats(curRoom.getName(), curRoom.getDescription(), curRoom.getUserInfos().size()));
					}
				}
			}
			//to reply with the search
			output.add(new OutputItem(new ChatSearchResponseMessage(ChatOperations.ChatRoomSearch.ordinal(), msg.getTarget(), ret),user));
		}
		return output;
	}

}
