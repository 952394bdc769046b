/*
 * Fills the chat room search dialog with results. The stats of a ChatSearchResponseMessage are
 * passed to the dialog obtained from ccm; any other message type is ignored.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.messages.ChatSearchResponseMessage;
import com.mibevia.messages.Message;
import com.mibevia.resource.SecuredResource;

public class ChatRoomSearchClientHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if( msg != null && msg instanceof ChatSearchResponseMessage ) {
            ChatSearchResponseMessage rooms = (ChatSearchResponseMessage) msg;
            client.ccm.getChatroomSearchDlg().setRoomStatsList(rooms.getStats());
        }
    }
    
}
