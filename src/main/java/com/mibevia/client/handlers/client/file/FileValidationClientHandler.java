/*
 * Shows a server's refusal through the file client's manager as the text ValidationErrorMap gives
 * for the reply's code, then ": " and the target path; a null message or any other message type is
 * ignored.
 */
package com.mibevia.client.handlers.client.file;

import com.mibevia.client.clients.FileClient;
import com.mibevia.client.handlers.client.base.FileClientHandler;
import com.mibevia.enums.ValidationErrorMap;
import com.mibevia.messages.Message;
import com.mibevia.messages.ValidationCodeReplyMessage;
import com.mibevia.resource.SecuredResource;

public class FileValidationClientHandler extends FileClientHandler {
	@Override
	public <V extends Message, M extends SecuredResource> void fileClientHandleMessage(
			V message, FileClient client) {
		// The server refused an operation on the target path.
		if(message != null && (message instanceof ValidationCodeReplyMessage)) {
			ValidationCodeReplyMessage msg = (ValidationCodeReplyMessage)message;
			// For a target of /docs/a.txt the text is the mapped message followed by ":
			// /docs/a.txt"; a code with no map entry prints null before the colon.
			client.fcm.handleRefusal(ValidationErrorMap.map.get(msg.getValidCode()) + ": " + msg.getTarget());
		}
	}
}
