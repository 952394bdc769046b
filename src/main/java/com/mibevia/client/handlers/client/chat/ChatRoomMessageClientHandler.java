/*
 * Posts an incoming room chat message to its room. The ChatMessage target selects the ROOM panel,
 * and the message is added only if that panel is a ChatPanel.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.enums.ChatType;
import com.mibevia.messages.ChatMessage;
import com.mibevia.messages.Message;
import com.mibevia.resource.SecuredResource;

public class ChatRoomMessageClientHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if( msg != null && msg instanceof ChatMessage ) {
            ChatMessage message = (ChatMessage) msg;
            ChatTypePanel roomType = client.getRoomByName( message.getTarget(), ChatType.ROOM.ordinal() );
            // No panel is created here, unlike for direct messages, so messages for rooms not open
            // on this client are dropped.
            if(roomType != null && roomType instanceof ChatPanel){
                ChatPanel room = (ChatPanel) roomType;
                room.addMessage(message);
            }
        }
    }
    
}
