/*
 * Chat-side client on top of AbstractClient, which is given the manager, socket channel, site and
 * the NoOp code. The constructor fills a table that ties each chat operation code to a message
 * class and a handler class. process() is handed lists of messages and, for each one, creates a
 * new handler chosen by the message's operation code and passes it the message and this client.
 * Through this client, handlers reach the connection manager and chat client manager via public
 * fields. getRoomByName finds the open room panel that a message is meant for.
 */
package com.mibevia.client.clients;

import com.mibevia.client.handlers.client.base.ClientHandler;
import com.mibevia.client.handlers.client.chat.ChatClientAdvertiseHandler;
import com.mibevia.client.handlers.client.chat.ChatClientKickHandler;
import com.mibevia.client.handlers.client.chat.ChatClientValidationHandler;
import com.mibevia.client.handlers.client.chat.ChatDirectClientHandler;
import com.mibevia.client.handlers.client.chat.ChatInitDirectChatHandler;
import com.mibevia.client.handlers.client.chat.ChatRoomFileAdReplyClientHandler;
import com.mibevia.client.handlers.client.chat.ChatRoomInfoClientHandler;
import com.mibevia.client.handlers.client.chat.ChatRoomMessageClientHandler;
import com.mibevia.client.handlers.client.chat.ChatRoomSearchClientHandler;
import com.mibevia.client.handlers.client.chat.ChatUserRoomAdsClientHandler;
import com.mibevia.client.handlers.client.chat.ExitRoomClientHandler;
import com.mibevia.client.handlers.client.chat.InRoomClientHandler;
import com.mibevia.client.handlers.client.chat.ManageChatRoomInfoMsg;
import com.mibevia.client.managers.ChatClientManager;
import com.mibevia.client.managers.ConnManager;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.client.ui.workers.AbstractClient;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.ChatOperations;
import com.mibevia.messages.ChatMessage;
import com.mibevia.messages.ChatRoomUserAdResponseMessage;
import com.mibevia.messages.ChatSearchResponseMessage;
import com.mibevia.messages.Message;
import com.mibevia.messages.RoomCredInfoMessage;
import com.mibevia.messages.RoomInfoMessage;
import com.mibevia.messages.UserBaseItemMsg;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.messages.UserListItem;
import com.mibevia.messages.UserListItemWithJoinType;
import com.mibevia.messages.ValidationCodeReplyMessage;

import java.nio.channels.SocketChannel;
import java.util.List;

public class ChatClient<V extends Message, C extends ClientHandler> extends AbstractClient<V, C> 
{
	public ConnManager cm;
	public ChatClientManager ccm;
	
	public Boolean receivedRoomInfo = false;
	
	
	public ChatClient(ConnManager cm, ChatClientManager ccm, SocketChannel client, SiteInfo site) 
	{
        // Operation codes are enum ordinals, so reordering ChatOperations changes every code that
        // is passed or registered here.
        super(ccm, client, site, ChatOperations.NoOp.ordinal());
        
        this.cm = cm;
        this.ccm = ccm;
        
        // The handler table is filled during construction, before any message is processed for
        // this client.
        registerHandlers();
	}
	
	//tells Abstract Socket handler how to process Message list
	public void registerHandlers()
	{	
		// Each call ties a code to a message class and a handler class. One message class can
		// serve several codes: UserCodeMessage is used for ExitRoom, Kick and Ban.
		register(ChatOperations.InRoom.ordinal(), UserListItemWithJoinType.class, InRoomClientHandler.class);
		register(ChatOperations.ExitRoom.ordinal(), UserCodeMessage.class, ExitRoomClientHandler.class);
		register(ChatOperations.ChatRoomMessage.ordinal(), ChatMessage.class, ChatRoomMessageClientHandler.class);
		register(ChatOperations.RoomCredInfo.ordinal(), RoomCredInfoMessage.class, ChatRoomInfoClientHandler.class);
		register(ChatOperations.ReplySelfRoomFileAds.ordinal(), UserBaseItemMsg.class, ChatRoomFileAdReplyClientHandler.class);
		register(ChatOperations.ReplyRoomInfo.ordinal(), RoomInfoMessage.class, ManageChatRoomInfoMsg.class);
		register(ChatOperations.ResponseUserAds.ordinal(), ChatRoomUserAdResponseMessage.class, ChatUserRoomAdsClientHandler.class);
		register(ChatOperations.Advertise.ordinal(), UserListItem.class, ChatClientAdvertiseHandler.class);
		register(ChatOperations.Kick.ordinal(), UserCodeMessage.class, ChatClientKickHandler.class);
		// Ban reuses the kick handler, so both codes get the same client-side handling.
		register(ChatOperations.Ban.ordinal(), UserCodeMessage.class, ChatClientKickHandler.class);
		register(ChatOperations.InitDirectChat.ordinal(), ChatMessage.class, ChatInitDirectChatHandler.class);
		register(ChatOperations.DirectChat.ordinal(), ChatMessage.class, ChatDirectClientHandler.class);
		register(ChatOperations.ChatRoomSearch.ordinal(), ChatSearchResponseMessage.class, ChatRoomSearchClientHandler.class);
		register(ChatOperations.ValidReply.ordinal(), ValidationCodeReplyMessage.class, ChatClientValidationHandler.class);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void process(List<V> messagelist)
	{
		for(V msg : messagelist)
		{	
			// A new handler instance is made for each message. The unchecked cast holds only if
			// every registered handler class is a C.
			C handler = (C)handlers.newHandler(msg.getOperation());
			handler.clientHandleMessage(msg, this);
		}
	}
	
	/**
	 * Linear scan of the manager's open rooms. Both name and chat type must match, so two panels
	 * that share a name but differ in type are told apart.
	 */
	public ChatTypePanel getRoomByName(String roomName, Integer chatType)
	{
		for (ChatTypePanel room : ccm.rooms)
		{
			if (room.getName().equals(roomName) && room.getChatType() == chatType)
			{
				return room;
			}
		}
		
		// Returns null when no open room matches, so callers must check for null.
		return null;
	}
}
