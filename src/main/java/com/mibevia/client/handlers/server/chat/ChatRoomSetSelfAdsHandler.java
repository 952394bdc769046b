/*
 * Stores the requester's ads for a room and announces the change. The ads from the message replace
 * the user's ads for that room. The user is marked FILE if any ads remain and REGULAR otherwise,
 * and every room member receives an Advertise user-list item carrying that type and the user's
 * room credentials.
 */
package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ChatUserType;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.ChatRoomUserAdResponseMessage;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserListItem;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.List;

public class ChatRoomSetSelfAdsHandler extends ChatServerHandler {

	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		if(message != null && (message instanceof ChatRoomUserAdResponseMessage)) {
			ChatRoomUserAdResponseMessage msg = (ChatRoomUserAdResponseMessage)message;
			//set self user ads
			SecuredResource selroom = (SecuredResource)resource.getSrvrResourceByName(msg.getTarget());
			// Ads are stored on the room's entry for the user, found by nickname, not on the
			// passed user object.
			UserInfo seluser = selroom.getUserInfoByName(user.getNickName());
			seluser.setAds(selroom.getName(), msg.getAds());			
			Integer userType = ChatUserType.REGULAR;
			// For example, an empty ad list leaves the type REGULAR, while one or more ads make it
			// FILE.
			if(seluser.getAdByName(selroom.getName()).size() > 0)
				userType = ChatUserType.FILE;
			for(UserInfo roomuser : selroom.getUserInfos()) {
				// The credential name is read from the passed user, while the credential info is
				// looked up by the room entry's username.
				output.add(new OutputItem(new UserListItem(ChatOperations.Advertise.ordinal(), msg.getTarget(),
							user.getNickName(),userType, user.getRoomCredName(selroom.getName()),selroom.getUserCredInfoByName(seluser.getUsername())),
							roomuser));
			}
		}
		return output;
	}

}
