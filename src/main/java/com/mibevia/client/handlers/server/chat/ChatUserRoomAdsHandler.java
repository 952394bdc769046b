/*
 * Answers a user's request for the actions they may take on another room member and for that
 * member's ads in the room. The room is found by the message target. An action from
 * worker.roomActionCodes is kept when its bit is set in both the requester's server permissions
 * and the requester's room permissions. The member's ads for the room are copied, and each copy's
 * host is set to the address the requester can best reach. One ChatRoomUserAdResponseMessage is
 * then appended to the inherited output list for the requester.
 */
package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.Flags;
import com.mibevia.enums.UserInfoType;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.AdvertItem;
import com.mibevia.messages.ChatRoomUserAdResponseMessage;
import com.mibevia.messages.Message;
import com.mibevia.messages.RoomActionItem;
import com.mibevia.messages.UserMessage;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatUserRoomAdsHandler extends ChatServerHandler{

	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		if(message != null && message instanceof UserMessage){
			UserMessage msg = (UserMessage)message;
			// The message target is a room name, and an unknown room makes the handler return
			// output with nothing added.
			SecuredResource selroom = (SecuredResource) resource.getSrvrResourceByName(msg.getTarget());			
			if(selroom != null){
				UserInfo roomUserInfo = selroom.getUserInfoByName(msg.getUserName());
				List<RoomActionItem> actions = new ArrayList<RoomActionItem>();
				List<AdvertItem> ads = new ArrayList<AdvertItem>();
				
				// Each entry maps an action name to a bit index, and the name and index travel
				// together into the RoomActionItem.
				for(Map.Entry<String, Integer> roomcode : worker.roomActionCodes.entrySet()){
					Flags serverFlags = new Flags(); 
					// Both flag sets are built from the requester's own credentials, not from the
					// selected member's.
					serverFlags.setBits(resource.getCredByName(user.getUsername()).getPermissions());
					Flags roomFlags = new Flags(); 
					roomFlags.setBits(selroom.getCredByName(user.getRoomCredName(msg.getTarget())).getPermissions());
					// For example, an action with value 3 is offered only when bit 3 is set in
					// both flag sets.
					if(serverFlags.isSet(roomcode.getValue()) && roomFlags.isSet(roomcode.getValue())){ // confirm the user has permission for both the server and the room
						actions.add(new RoomActionItem(UserInfoType.ROOM_ACTION,
								roomcode.getValue(),
								roomcode.getKey(),
								msg.getUserName()));
					}
				}
				
				// Ads need the member's server entry for addresses and the room entry for ads, so
				// both lookups must succeed.
				UserInfo selUser = resource.getUserInfoByName(msg.getUserName());
				if(selUser != null && roomUserInfo != null){
					// Users behind the same remote address get the local address instead
					String closestIPAddress = selUser.getRemoteippaddress();
					if(user.getRemoteippaddress().equals(selUser.getRemoteippaddress())){
						closestIPAddress = selUser.getIpaddress();
					}
					List<AdvertItem> adTemp = roomUserInfo.getAdByName(msg.getTarget());
					if(adTemp != null){
						for(AdvertItem aditem : adTemp){
							// The ad is copied so that the host override is not written into the
							// member's stored ad.
							AdvertItem cpyAdItem = new AdvertItem(aditem);
							cpyAdItem.setHost(closestIPAddress);
							ads.add(cpyAdItem);
						}
					}
				}
				
				// The reply is sent even when both lists are empty.
				output.add(new OutputItem(
						new ChatRoomUserAdResponseMessage(ChatOperations.ResponseUserAds.ordinal(),
						msg.getTarget(),
						actions,
						ads), user));
				
			}
		}		
		return output;
	}

}
