package com.mibevia.client.handlers.server.chat;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.servers.ChatServer;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ChatUserType;
import com.mibevia.enums.Flags;
import com.mibevia.enums.LoginTypes;
import com.mibevia.enums.NavType;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.Message;
import com.mibevia.messages.RoomCredInfoMessage;
import com.mibevia.messages.RoomLoginMessage;
import com.mibevia.messages.UserListItemWithJoinType;
import com.mibevia.messagesdep.CredentialMsg;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredential;
import com.mibevia.resource.UserInfo;

import java.util.List;

public class JoinRoomHandler extends ChatServerHandler{

	@Override
	public <V extends Message, C extends ServerHandler, R extends SecuredResource> List<OutputItem> chatServerHandleMessage(
			ChatServer<V, C, R> worker, V message, R resource, UserInfo user) {
		if(message != null && message instanceof RoomLoginMessage){
			RoomLoginMessage msg = (RoomLoginMessage)message;
			SecuredResource selroom = (SecuredResource) resource.getSrvrResourceByName(msg.getTarget());
			if(selroom != null){				
				if(selroom.getUserInfoByName(user.getNickName()) == null){
					CredentialMsg roomCreds = new CredentialMsg(msg.getUserName(), msg.getPassword());
					if(selroom.validatePrincipal(roomCreds.getUsername(), roomCreds.getPassword()) ||
							selroom.validateUser(roomCreds.getUsername(), roomCreds.getPassword()) != null)					{
						UserInfo selNewUser = new UserInfo(user);
						selNewUser.setUsername(roomCreds.getUsername());
						selNewUser.setPassword(roomCreds.getPassword());						
						selNewUser.setConnected(true);
						// once added to selNewUser, we can add the selNewUser to the room 
						selroom.loginUser(selNewUser);
						user.addRoomCred(msg.getTarget(), roomCreds.getUsername());
						selNewUser.addRoomCred(msg.getTarget(),roomCreds.getUsername());
						// Let the new user know he is in the room
						output.add(new OutputItem(
								new UserListItemWithJoinType(ChatOperations.InRoom.ordinal(), 
								msg.getTarget(), 
								selNewUser.getNickName(), 
								ChatUserType.REGULAR,
								roomCreds.getUsername(),
								false), selNewUser));

						// Notify the current chat users in the room the selNewUser logged in	
						if(selroom.getUserInfos().size() > 1){
							for(UserInfo iteruser : selroom.getUserInfos()){
								if(!iteruser.getNickName().equals(selNewUser.getNickName())){
									// Notify the current user of the chat users in the room (receiver, dest)
									output.add(new OutputItem(
										new UserListItemWithJoinType(
										ChatOperations.InRoom.ordinal(),
										msg.getTarget(), 
										iteruser.getNickName(), 
										selroom.getChatUserTypeByName(iteruser.getNickName()),
										iteruser.getUsername(),
										false), selNewUser));	
									// Notify current users of the current sender (sender, receiver)
									output.add(new OutputItem(new UserListItemWithJoinType(
									ChatOperations.InRoom.ordinal(), 
									msg.getTarget(), 
									selNewUser.getNickName(), 
									selroom.getChatUserTypeByName(selNewUser.getNickName()),
									selNewUser.getUsername(),
									true),iteruser));									
								}
							}
						}
						
						output.add(new OutputItem(
								new RoomCredInfoMessage(ChatOperations.RoomCredInfo.ordinal(), 
								msg.getTarget(), 
								selroom.getUserCredInfo()), selNewUser));
						worker.csm.activityModel.updateRooms(user, user.getRoomsstr(), 0, 4);
						worker.csm.roomsModel.updateRooms(selroom, 0, 1);
					}
				}				
			}else{				
				// Create the new room
				// NOTE:  All users join rooms with the RoomLoginMessage which contains username and password
				Flags flags = new Flags();
				flags.set(ChatOperations.ChatRoomMessage.ordinal());
				flags.set(ChatOperations.Kick.ordinal());
				flags.set(ChatOperations.Ban.ordinal());
				flags.set(ChatOperations.ManageRoom.ordinal());
				flags.set(ChatOperations.ManageSetRoom.ordinal());
				flags.set(ChatOperations.JoinRoom.ordinal());
				flags.set(ChatOperations.GetSelfRoomFileAds.ordinal());
				
				UserInfo selNewUser = new UserInfo(user); 
				String validUsername = msg.getUserName();
				if(validUsername.equals("Guest")){
					validUsername = "Owner";
				}
				selNewUser.setUsername(validUsername);
				selNewUser.setPassword(msg.getPassword());				
				selNewUser.setConnected(true);
				SecuredResource newroom = new SecuredResource(message.getTarget(), "Default Room Topic", 
						new UserCredential(
						LoginTypes.Owner, 
						validUsername, 
						msg.getPassword(),
						flags.getBits()));
				
				newroom.loginUser(selNewUser);
				user.addRoomCred(msg.getTarget(), validUsername); //this just sets the username for this room
				selNewUser.addRoomCred(msg.getTarget(), validUsername);//this just sets the username for this room
				newroom.addCredInfo(validUsername, "Owner", "user", 1);
				newroom.addGuestCred();
		
				resource.addResource(newroom);			
				user.addRoomCred(msg.getTarget(), validUsername); //this just sets the username for this room
				// Let the owner know he is in the room
				output.add(new OutputItem(new UserListItemWithJoinType(
						ChatOperations.InRoom.ordinal(), 
					    msg.getTarget(),
					    selNewUser.getNickName(),
					    newroom.getChatUserTypeByName(user.getNickName()),
					    validUsername,
					    false), selNewUser));
				
				output.add(new OutputItem(
						new RoomCredInfoMessage(ChatOperations.RoomCredInfo.ordinal(), 
						msg.getTarget(), 
						newroom.getUserCredInfo()), selNewUser));
				
				worker.csm.activityModel.updateRooms(user, user.getRoomsstr(), 0, 4);
				worker.csm.roomsModel.addRoomData(newroom);
				// SERIALIZE THE ROOM DATA
				worker.csm.cm.serialize(NavType.CHAT_SERVER);
			}	
		}
		return output;
	}

}
