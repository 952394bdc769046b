/*
 * Replaces a room's description, bans, credentials and credential info with the values in a
 * RoomInfoMessage, then saves the chat server state. Afterwards, every user currently in the room
 * is sent the new credential info. A missing room returns the inherited output list unchanged.
 */
package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.NavType;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.Message;
import com.mibevia.messages.RoomCredInfoMessage;
import com.mibevia.messages.RoomInfoMessage;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.List;

public class ManageSetRoomSettingsHandler extends ChatServerHandler{

	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		if(message != null && message instanceof RoomInfoMessage){	
			RoomInfoMessage msg = (RoomInfoMessage)message;
			SecuredResource selroom = (SecuredResource) resource.getSrvrResourceByName(msg.getTarget());
			if(selroom == null)
				return output;
			// All four settings are overwritten with the message values rather than merged.
			selroom.setDescription(msg.getDescription());
			selroom.setBansList(msg.getAddressBanInfo());
			selroom.setCredentials(msg.getRoomCredentials());			
			selroom.setUserCredInfo(msg.getRoomCredInfoItems());
			// Saving runs after the updates so that the stored state includes the new settings.
			worker.csm.cm.serialize(NavType.CHAT_SERVER);
			// Only users now in the room are notified, so the requester gets the update only if
			// they are a member.
			for(UserInfo roomuser : selroom.getUserInfos()){
				output.add(new OutputItem(					
						new RoomCredInfoMessage(ChatOperations.RoomCredInfo.ordinal(), 
						msg.getTarget(), 
						selroom.getUserCredInfo()), roomuser));
			}
		}
		return output;
	}

}
