/*
 * Handles a user leaving a room. For a UserCodeMessage, the open ROOM panel named by its target
 * drops that user. When the leaving user is this client's own nickname, the room tab is closed as
 * well.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.enums.ChatType;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.resource.SecuredResource;

public class ExitRoomClientHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if( msg != null && msg instanceof UserCodeMessage ) {
            UserCodeMessage exitRoomMessage = (UserCodeMessage) msg;
            ChatTypePanel roomType = client.getRoomByName( exitRoomMessage.getTarget(), ChatType.ROOM.ordinal() );
            if(roomType != null && roomType instanceof ChatPanel) {
                ChatPanel room = (ChatPanel) roomType;
                room.removeUser(  exitRoomMessage );
                // Removal happens before any tab close. String.equals is exact and case-sensitive,
                // so a nickname that differs only in case leaves the tab open.
                if (client.site.getNickname().equals(exitRoomMessage.getUserName())) {
                    client.ccm.closeRoomTab(exitRoomMessage);
                }
            }
        }
    }
    
}
