/*
 * File-side client built on AbstractClient. The constructor registers, for each file operation
 * code, the message class and handler class that belong to it. process() creates a fresh handler
 * per message from its operation code and passes it the message and this client, whose public
 * fields give handlers the connection and file client managers. A StartTransfer reply is routed to
 * FileClientStartTransHandler, which begins the separate data transfer.
 */
package com.mibevia.client.clients;

import com.mibevia.client.handlers.client.base.ClientHandler;
import com.mibevia.client.handlers.client.file.FileAccessCheckClientHandler;
import com.mibevia.client.handlers.client.file.FileDeleteClientHandler;
import com.mibevia.client.handlers.client.file.FileListClientHandler;
import com.mibevia.client.handlers.client.file.FileSearchClientHandler;
import com.mibevia.client.handlers.client.file.FileValidationClientHandler;
import com.mibevia.client.managers.ConnManager;
import com.mibevia.client.managers.FileClientManager;
import com.mibevia.client.ui.workers.AbstractClient;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.FileOperations;
import com.mibevia.messages.AccessCheckReplyMessage;
import com.mibevia.messages.FileListMessage;
import com.mibevia.messages.FileListReplyMessage;
import com.mibevia.messages.Message;
import com.mibevia.messages.ValidationCodeReplyMessage;

import java.nio.channels.SocketChannel;
import java.util.List;

public class FileClient<V extends Message, C extends ClientHandler> extends AbstractClient<V, C>{

	public ConnManager   cm;
	public FileClientManager fcm;
	public SocketChannel client;
	public SiteInfo      site;
	
	
	public FileClient(ConnManager cm, FileClientManager fcm, SocketChannel client, SiteInfo site) 
	{
        super(fcm, client, site, FileOperations.NoOp.ordinal());
        
        this.cm 	   = cm;
        this.fcm 	   = fcm;
        
        registerHandlers();
	}
	
	
	private void registerHandlers()
	{	
		register(FileOperations.AccessCheck.ordinal(), AccessCheckReplyMessage.class, FileAccessCheckClientHandler.class);
		register(FileOperations.List.ordinal(), FileListReplyMessage.class, FileListClientHandler.class);
		register(FileOperations.Delete.ordinal(), Message.class, FileDeleteClientHandler.class);
		register(FileOperations.Search.ordinal(), FileListReplyMessage.class, FileSearchClientHandler.class);
		// StartTransfer carries a FileListMessage, whose list type picks the transfer connection
		// that gets opened.
		register(FileOperations.StartTransfer.ordinal(), FileListMessage.class, FileClientStartTransHandler.class);
		// A refused operation comes back under the ValidReply code that FileServer sends.
		register(ChatOperations.ValidReply.ordinal(), ValidationCodeReplyMessage.class, FileValidationClientHandler.class);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void process(List<V> messagelist)
	{
		for(V msg : messagelist)
		{	
			// Same dispatch as in the chat client: one handler instance per message, picked by the
			// message's operation code.
			C handler = (C)handlers.newHandler(msg.getOperation());
			handler.clientHandleMessage(msg, this);
		}
	}	
}
