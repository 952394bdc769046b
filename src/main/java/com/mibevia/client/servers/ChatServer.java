/*
 * Runs the chat-site side of the server: it maps each chat operation code to a message class and a
 * handler class, validates each incoming message, passes it to the handler registered for its
 * operation and works through the resulting output. The constructor hands the manager, room
 * resource and validation settings to AbstractServer and then registers handlers, so dispatch is
 * ready before any message is handled. On a user's disconnect, the other members of each room the
 * user holds a cred for are told the user left before the user is dropped everywhere.
 * handleRoomRemove writes each member's kick straight to the selector's channels.
 */
package com.mibevia.client.servers;

import com.mibevia.client.handlers.server.base.ChatServerHandler;
import com.mibevia.client.handlers.server.chat.ChatNoOpHandler;
import com.mibevia.client.handlers.server.chat.ChatRoomBanHandler;
import com.mibevia.client.handlers.server.chat.ChatRoomExitHandler;
import com.mibevia.client.handlers.server.chat.ChatRoomGetSelfAdsHandler;
import com.mibevia.client.handlers.server.chat.ChatRoomKickHandler;
import com.mibevia.client.handlers.server.chat.ChatRoomMessageHandler;
import com.mibevia.client.handlers.server.chat.ChatRoomSearchServerHandler;
import com.mibevia.client.handlers.server.chat.ChatRoomSetSelfAdsHandler;
import com.mibevia.client.handlers.server.chat.ChatUserRoomAdsHandler;
import com.mibevia.client.handlers.server.chat.DirectChatMessageHandler;
import com.mibevia.client.handlers.server.chat.DirectInitChatMessageHandler;
import com.mibevia.client.handlers.server.chat.JoinRoomHandler;
import com.mibevia.client.handlers.server.chat.ManageGetRoomSettingsHandler;
import com.mibevia.client.handlers.server.chat.ManageSetRoomSettingsHandler;
import com.mibevia.client.managers.ChatUserServerManager;
import com.mibevia.entities.ConnType;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ValidationErrorCodes;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.ChatMessage;
import com.mibevia.messages.ChatRoomUserAdResponseMessage;
import com.mibevia.messages.ChatSearchRequestMessage;
import com.mibevia.messages.Message;
import com.mibevia.messages.RoomInfoMessage;
import com.mibevia.messages.RoomLoginMessage;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.messages.UserMessage;
import com.mibevia.messages.ValidationCodeReplyMessage;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;
import com.mibevia.server.AbstractServer;
import com.mibevia.workers.UserException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatServer<V extends Message, C extends ServerHandler, R extends SecuredResource> extends AbstractServer<V,C,R>
{
	/**
	 * Same manager given to super, kept with its concrete type so activityModel can be reached
	 * without a cast.
	 */
	public ChatUserServerManager csm;
	
	public ChatServer(ChatUserServerManager csm, R resource, List<Integer> defaultValidNoLogin, Map<String, Integer> roomActionCodes, boolean noDelimiter)
	{
		super(csm,resource,defaultValidNoLogin,noDelimiter,roomActionCodes, ConnType.CHAT_SITE);
		this.csm = csm;
		registerHandlers();
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public void registerHandlers()
	{
		// The reflection exceptions from register are only printed; the first failing entry ends
		// the block, so the operations after it stay unregistered.
		try
		{
			// Entries are keyed on ChatOperations ordinals, so the codes depend on the order of
			// that enum's constants. The last flag is passed on per operation: JoinRoom,
			// ChatRoomMessage, ManageRoom, ManageSetRoom, Kick, Ban and ExitRoom pass true, the
			// rest false.
			register(ChatOperations.NoOp.ordinal(),
					Message.class, ChatNoOpHandler.class, false);
			register(ChatOperations.JoinRoom.ordinal(), 
					RoomLoginMessage.class, JoinRoomHandler.class, true);
			register(ChatOperations.ChatRoomMessage.ordinal(),
					ChatMessage.class, ChatRoomMessageHandler.class, true);
			register(ChatOperations.InitDirectChat.ordinal(),
					ChatMessage.class, DirectInitChatMessageHandler.class, false);
			register(ChatOperations.DirectChat.ordinal(),
					ChatMessage.class, DirectChatMessageHandler.class, false);
			register(ChatOperations.SetSelfRoomFileAds.ordinal(),
					ChatRoomUserAdResponseMessage.class, ChatRoomSetSelfAdsHandler.class, false);
			register(ChatOperations.GetSelfRoomFileAds.ordinal(),
					Message.class, ChatRoomGetSelfAdsHandler.class, false);
			register(ChatOperations.ManageRoom.ordinal(),
					Message.class, ManageGetRoomSettingsHandler.class, true);
			register(ChatOperations.ManageSetRoom.ordinal(),
					RoomInfoMessage.class, ManageSetRoomSettingsHandler.class, true);
			register(ChatOperations.RequestUserAds.ordinal(),
					UserMessage.class, ChatUserRoomAdsHandler.class, false);
			register(ChatOperations.Kick.ordinal(),
					UserMessage.class, ChatRoomKickHandler.class, true);
			register(ChatOperations.Ban.ordinal(),
					UserMessage.class, ChatRoomBanHandler.class, true);
			register(ChatOperations.ExitRoom.ordinal(),
					UserMessage.class, ChatRoomExitHandler.class, true);
			register(ChatOperations.ChatRoomSearch.ordinal(),
					ChatSearchRequestMessage.class, ChatRoomSearchServerHandler.class, false);
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	@Override
	public <V extends Message> void handleMessage(V message, UserInfo user)
	{
		// runValidate yields a ValidationErrorCodes ordinal; only OK reaches a handler.
		Integer val = runValidate(message,user);
		if(val == ValidationErrorCodes.OK.ordinal())
		{												
			// The handler's list replaces output rather than being added to it.
			output = ((ChatServerHandler)this.handlers.newHandler(message.getOperation())).chatServerHandleMessage((ChatServer) this, message,
					resource,user);
		}
		else
		{
			output = new ArrayList<OutputItem>();
			// Any other code is answered with a ValidReply for the message's target, carrying the
			// code, addressed only to the sender.
			output.add(new OutputItem(new ValidationCodeReplyMessage(ChatOperations.ValidReply.ordinal(),message.getTarget(),val),user));
		}
		
		try
		{
			processOutput();
		}
		catch (EOFException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void handleSecuredRead(UserInfo user) throws UserException
	{
		runReceiver(user);
	}
	
	@Override
	public void handleDisconnect(UserInfo user)
	{
		// remove user from rooms
		for (Map.Entry<String, String> entry : user.getRoomCreds().entrySet())
		{
			SecuredResource iterRoom = (SecuredResource)resource.getSrvrResourceByName(entry.getKey());
			for(UserInfo iterUser : iterRoom.getUserInfos()) {
				if(!iterUser.getNickName().equals(user.getNickName())) {
					output.add(new OutputItem(new UserCodeMessage(ChatOperations.ExitRoom.ordinal(),
							iterRoom.getName(), user.getNickName(),ChatOperations.ExitRoom.ordinal()),iterUser));
				}
			}
			iterRoom.removeUserFromRoom(user);
		}
		try {
			// This runs before the connection is closed; an IOException is printed and the cleanup
			// below still goes on.
			processOutput();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// finish cleanup
		closeUserConnection(user);
		// After the room loop the user is also dropped from the top-level resource, its user infos
		// and the activity model.
		resource.removeUserFromRoom(user);
		resource.removeUserInfo(user);
		csm.activityModel.removeUserData(user);
	}
	
	/**
	 * Closes a room by sending a Kick with reason RoomRemove, one for each member. Each message is
	 * written once into baos and sent as raw bytes to the selector channel of the member it names,
	 * while that member holds a cred for the target room.
	 */
	public void handleRoomRemove(String roomName){
		SecuredResource rec = (SecuredResource)resource.getSrvrResourceByName(roomName);
		List<Message> serverMsgs = new ArrayList<Message>();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		// With a null user list for the room, nothing is sent and no cred is removed.
		if(rec.getUserInfos()!=null){
			for(UserInfo roomUser : rec.getUserInfos()){
				// Each kick carries the member's nickname and RoomRemove as the code, which lets
				// the scan below match it to that member's connection.
				UserCodeMessage msg = new UserCodeMessage(ChatOperations.Kick.ordinal(), roomName, roomUser.getNickName(), ChatOperations.RoomRemove.ordinal());
				serverMsgs.add(msg);
			}
			while(serverMsgs.size()>0){
				Message outmsg = serverMsgs.get(0);
				try{
					// Serializes this one message through dos into baos, which holds only its
					// bytes until the finally block resets it.
					outmsg.write(dos);
					
					Iterator<SelectionKey> si = selector.keys().iterator();
					while( si.hasNext() ) {
						SelectionKey currkey = si.next();
						// Only valid socket-channel keys with a UserInfo attachment are
						// considered, which leaves out the listening channel's key.
						if(currkey.isValid() && currkey.channel() instanceof SocketChannel && currkey.attachment() instanceof UserInfo) {
							SocketChannel sch = (SocketChannel)currkey.channel();
							UserInfo connUser = (UserInfo)currkey.attachment();
							if(connUser.getRoomCredName(outmsg.getTarget()) != null
									&& connUser.getNickName().equals(((UserCodeMessage)outmsg).getUserName())){
								// toByteArray gives a fresh copy, so each matching connection gets
								// its own buffer.
								ByteBuffer msgBuf = ByteBuffer.wrap(baos.toByteArray());
								try {
									sch.write(msgBuf);
								} catch (IOException e) {
									// On a failed write the member goes through full disconnect
									// handling and the channel is closed, yet the cred removal and
									// model updates below still run.
									handleDisconnect(connUser);
									try {
										currkey.channel().close();
									} catch (IOException e1) { }
								}
								// The cred goes once this member has its own Kick.
								connUser.removeRoomCred(roomName);
								msgBuf.rewind();

								((ChatUserServerManager)manager).activityModel.updateRooms(connUser, connUser.getRoomsstr(), 0, 4);
								((ChatUserServerManager)manager).roomsModel.updateRooms(rec, 0, 1);
							}
						}
					}
				}
				catch(IOException e){
					e.printStackTrace();
				}
				finally{
					try{
						dos.flush();
					}catch(IOException flushE){
						flushE.printStackTrace();
					}
					baos.reset();
				}
				// One message is taken off the front per pass, even after an IOException, so the
				// loop always ends.
				serverMsgs.remove(0);
			}
		}
	}
	
	@Override
	public void addUser(UserInfo user)
	{
		List<UserInfo> userInfos = resource.getUserInfos();
		// The resource's user list is created the first time a user is added; the user is then
		// appended and also registered with the activity model.
		if(userInfos == null)
		{
			userInfos = new ArrayList<UserInfo>();
			resource.setUserInfos(userInfos);
		}
		userInfos.add(user);
		csm.activityModel.addUserData(user);
	}

	@Override
	public ConnType getServiceType() {
		return ConnType.CHAT_SITE;
	}


	@Override
	public boolean validateNickName(String nickname) {
		// A nickname is accepted only if the resource does not already have it.
		if(!resource.nickNameExists(nickname)) {
			return true;
		} 
		return false;
	}


	@Override
	public void handleDisconnect() {	
		// Shuts the whole server down: disconnectServer runs first, then the listening channel and
		// the selector are closed; if closing the channel throws, the selector is left open.
		disconnectServer();
		
		try {
			serverChannel.close();
			selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
