/*
 * After any non-null reply to a delete, refreshes the file client's current remote path.
 */
package com.mibevia.client.handlers.client.file;

import com.mibevia.client.clients.FileClient;
import com.mibevia.client.handlers.client.base.FileClientHandler;
import com.mibevia.messages.Message;
import com.mibevia.resource.SecuredResource;

public class FileDeleteClientHandler extends FileClientHandler {
	@Override
	public <V extends Message, M extends SecuredResource> void fileClientHandleMessage(
			V message, FileClient client) {
		// Any non-null V is a Message, so this check only filters out null.
		if(message != null && (message instanceof Message)) {
			client.fcm.refreshCurRemotePath();
		}
	}
}
