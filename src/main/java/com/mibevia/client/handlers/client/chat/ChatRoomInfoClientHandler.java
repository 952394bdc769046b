/*
 * Applies a room's credential list after joining. For a RoomCredInfoMessage, the open ROOM panel
 * with the target name receives the items, and a "Joined Room" status line is posted to the main
 * server panel. Other message types are ignored.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ChatType;
import com.mibevia.messages.Message;
import com.mibevia.messages.RoomCredInfoMessage;
import com.mibevia.resource.SecuredResource;

public class ChatRoomInfoClientHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if( msg != null && msg instanceof RoomCredInfoMessage ) {
            RoomCredInfoMessage roomInfoMsg = (RoomCredInfoMessage) msg;
            ChatTypePanel roomType = client.getRoomByName( msg.getTarget(), ChatType.ROOM.ordinal() );
            if(roomType != null && roomType instanceof ChatPanel){
                ChatPanel room = (ChatPanel) roomType;
                room.setUserCredInfo( roomInfoMsg.getRoomCredInfoItems() );
                client.ccm.mainServerPanel.addMessage( "Server: " , "Joined Room: " +
                        room.getName(), ChatOperations.ServerStatus.ordinal() );
            }
            // Set even when no matching ChatPanel is open, so the flag records that a reply
            // arrived, not that it was applied to a panel.
            client.receivedRoomInfo = true;
        }
    }
    
}
