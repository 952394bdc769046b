/*
 * Routes a file-list reply by its list type. Type 1 feeds the listed files into the client's
 * processing queue. Type 2 replaces the remote browsing data with the listing, headed by a
 * parent-directory entry. Other types are ignored, and both known types then resume queue
 * processing.
 */
package com.mibevia.client.handlers.client.file;

import com.mibevia.client.clients.FileClient;
import com.mibevia.client.handlers.client.base.FileClientHandler;
import com.mibevia.enums.ResourceType;
import com.mibevia.enums.TransferType;
import com.mibevia.messages.FileListReplyMessage;
import com.mibevia.messages.Message;
import com.mibevia.messagesdep.FileBrowseMsg;
import com.mibevia.resource.NamedResource;
import com.mibevia.resource.SecuredResource;

import java.util.List;

public class FileListClientHandler extends FileClientHandler {
	@Override
	public <V extends Message, M extends SecuredResource> void fileClientHandleMessage(
			V message, FileClient client) {
		if(message != null && (message instanceof FileListReplyMessage)) {
			FileListReplyMessage msg = (FileListReplyMessage)message;
			switch(msg.getListType()) {
				// listing for a download
				case 1:
				{
					// The files are wrapped in a FileBrowseMsg tagged DOWNLOAD and read back
					// through getFiles before being queued.
					client.fcm.addQueueData(new FileBrowseMsg(TransferType.DOWNLOAD, msg.getFiles()).getFiles());
					client.fcm.runProcessQueue();
				} break;
				// listing for remote browsing
				case 2:
				{
					List<NamedResource> temprecs = new FileBrowseMsg(TransferType.DOWNLOAD, msg.getFiles()).getFiles();
					// Inserting at index 0 puts the parent-directory entry, with size 0, ahead of
					// every listed file.
					temprecs.add(0, new NamedResource("Parent Dir", ResourceType.PARENT_DIR, 0L));
					client.fcm.replaceRemoteData(temprecs);
					client.fcm.runProcessQueue();
					// startTransferItem is re-enabled only when the stopTransfer flag reads true.
					if(client.fcm.stopTransfer.getValue())
						client.fcm.startTransferItem.setEnabled(true);
				} break;
				default:
					break;
			}
		}
	}
}
