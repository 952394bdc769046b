/*
 * Bans a named user from a chat room by IP address. It records an address ban on the room,
 * collects every room member sharing that address, and queues notices before removing those
 * members. Each banned member gets a Ban code message. Every current room member, banned ones
 * included, gets one ExitRoom message per banned member. Removal happens last, so the notice loops
 * still see the banned members in the room.
 */
package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.entities.AddressBanInfo;
import com.mibevia.enums.ChatOperations;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.messages.UserMessage;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.List;

public class ChatRoomBanHandler extends ChatServerHandler {
	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		if(message != null && (message instanceof UserMessage)) {
			UserMessage msg = (UserMessage)message;
			SecuredResource selroom = (SecuredResource)resource.getSrvrResourceByName(msg.getTarget());
			// The user is looked up on the server-level resource, not in the room, by the name
			// carried in the message.
			UserInfo selUser = resource.getUserInfoByName(msg.getUserName());
			//ban user from room
			selroom.addBan(new AddressBanInfo(selUser.getUsedIpaddress(), "because I said so!"));

			// Several members can share one address. For example, two members on one IP are both
			// banned, and each produces its own set of notices.
			List<UserInfo> banList = selroom.getUserInfosByIpAddress(selUser.getUsedIpaddress());
			
			for(UserInfo ban : banList) {
				output.add(new OutputItem(new UserCodeMessage(ChatOperations.Ban.ordinal(), msg.getTarget(), 
					ban.getNickName(), ChatOperations.Ban.ordinal()), ban));
			}
			for(UserInfo iteruser : selroom.getUserInfos()) {
				for(UserInfo ban : banList) {
					output.add(new OutputItem(new UserCodeMessage(ChatOperations.ExitRoom.ordinal(), msg.getTarget(), 
							ban.getNickName(), ChatOperations.Ban.ordinal()), iteruser));
				}
			}
			//kick user from room
			for(UserInfo ban : banList) {
				selroom.removeUserInfo(ban);
				// Also drops the member's credential for this room, keyed by the room name.
				ban.removeRoomCred(selroom.getName());
			}
		}
		return output;
	}
}
