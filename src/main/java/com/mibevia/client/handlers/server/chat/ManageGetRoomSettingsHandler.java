/*
 * Sends a room's full settings back to the requester: description, credentials, credential info
 * and bans. The reply is sent only when the credential the requester joined the room with
 * validates as a room principal.
 */
package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.enums.ChatOperations;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.Message;
import com.mibevia.messages.RoomInfoMessage;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredential;
import com.mibevia.resource.UserInfo;

import java.util.List;

public class ManageGetRoomSettingsHandler extends ChatServerHandler{

	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		// Because V extends Message, the instanceof test only rules out null.
		if(message != null && message instanceof Message){	
			Message msg = message;
			SecuredResource selroom = (SecuredResource) resource.getSrvrResourceByName(msg.getTarget());
			if(selroom == null)
				return output;
			// The credential name comes from the room credentials recorded for this user, keyed by
			// room name.
			String roomCredName = user.getRoomCredName(selroom.getName());
			UserCredential roomCreds = selroom.getCredByName(roomCredName);
			if(selroom.validatePrincipal(roomCreds.getUsername(), roomCreds.getPassword())){
				// The reply goes only to the requester because it carries the room's credentials
				// and ban list.
				output.add(new OutputItem(
					new RoomInfoMessage(ChatOperations.ReplyRoomInfo.ordinal(), 
					selroom.getName(), 
					selroom.getDescription(), 
					selroom.getCredentials(), 
					selroom.getUserCredInfo(),
					selroom.getBansList()),user));
			}
		}
		return output;
	}

}
