/*
 * Reacts to an access-check reply by updating the file client's processing queue, then resumes
 * that queue.
 */
package com.mibevia.client.handlers.client.file;

import com.mibevia.client.clients.FileClient;
import com.mibevia.client.handlers.client.base.FileClientHandler;
import com.mibevia.messages.AccessCheckReplyMessage;
import com.mibevia.messages.Message;
import com.mibevia.resource.SecuredResource;

public class FileAccessCheckClientHandler extends FileClientHandler {
	@Override
	public <V extends Message, M extends SecuredResource> void fileClientHandleMessage(
			V message, FileClient client) {
		if(message != null && (message instanceof AccessCheckReplyMessage)) {
			AccessCheckReplyMessage msg = (AccessCheckReplyMessage)message;
			Long offset = msg.getFileSize();
			// A size of zero or more is passed on as the offset for the current file. A negative
			// size, e.g. -1, discards the invalid queue entry instead.
			if(offset >= 0) {
				client.fcm.setCurFileValid(offset);
			} else {
				client.fcm.removeInvalidQueue();
			}
			client.fcm.runProcessQueue();
		}
	}
}
