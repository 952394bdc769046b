/*
 * Replies to a user asking for their own ads in a room. It finds the room by the message target
 * and the user's entry in that room. It then sends that entry's ads for the room back to the
 * requester alone, as a ReplySelfRoomFileAds message.
 */
package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.enums.ChatOperations;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.AdvertItem;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserBaseItemMsg;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomGetSelfAdsHandler extends ChatServerHandler {
	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		// Any non-null V is a Message, so only null is filtered here.
		if(message != null && (message instanceof Message)) {
			Message msg = (Message)message;
			//get self user ads
			SecuredResource selroom = (SecuredResource)resource.getSrvrResourceByName(msg.getTarget());
			// The requester's entry is looked up in the room by nickname rather than using the
			// passed user object.
			UserInfo roomUserInfo = selroom.getUserInfoByName(user.getNickName());
			
			// Ads are fetched by name, and the message target serves as that name.
			List<AdvertItem> userads = roomUserInfo.getAdByName(msg.getTarget());
			// A missing ad list becomes an empty one, so the reply always carries a list.
			if(userads == null)
				userads = new ArrayList<AdvertItem>();
			
			output.add(new OutputItem(new UserBaseItemMsg(ChatOperations.ReplySelfRoomFileAds.ordinal(),
										msg.getTarget(), userads, true), user));
		}
		return output;
	}
}
