/*
 * Handles the StartTransfer reply. For a FileListMessage it marks the transfer as started, opens
 * the transfer connection for the message's list type, and then starts working through the queue.
 * A null or other message is ignored.
 */
package com.mibevia.client.clients;

import com.mibevia.client.handlers.client.base.FileClientHandler;
import com.mibevia.messages.FileListMessage;
import com.mibevia.messages.Message;
import com.mibevia.resource.SecuredResource;

public class FileClientStartTransHandler extends FileClientHandler {
	
	public FileClientStartTransHandler()
	{
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public <V extends Message, M extends SecuredResource> void fileClientHandleMessage(V message, FileClient client) {
		
		if (message != null && message instanceof FileListMessage)
		{
			FileListMessage msg = (FileListMessage)message;
			client.fcm.setTransferStatusStarted(true);
			client.fcm.runTransferConnect(msg.getListType());
			client.fcm.runProcessQueue();
		}
	}
}
