/*
 * Opens the room management frame from a RoomInfoMessage. A new SecuredResource is filled with the
 * room's description, credentials, bans and credential items. The open ROOM panel, if there is
 * one, gets the same credential items, and then the frame is added through the client's cm. Other
 * message types are ignored.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.enums.ChatType;
import com.mibevia.messages.Message;
import com.mibevia.messages.RoomInfoMessage;
import com.mibevia.resource.SecuredResource;

public class ManageChatRoomInfoMsg extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if( msg != null && msg instanceof RoomInfoMessage ) {
            RoomInfoMessage message = (RoomInfoMessage) msg;
            SecuredResource newRoom = new SecuredResource( message.getTarget() );
            newRoom.setDescription( message.getDescription() );
            newRoom.setCredentials( message.getRoomCredentials() );
            newRoom.setBansList( message.getAddressBanInfo() );
            newRoom.setUserCredInfo( message.getRoomCredInfoItems() );
            // The panel update is optional; the management frame opens whether or not the room is
            // open on this client.
            ChatTypePanel roomType = client.getRoomByName( message.getTarget(), ChatType.ROOM.ordinal() );
            if(roomType != null && roomType instanceof ChatPanel) {
                ChatPanel room = (ChatPanel) roomType;
                room.setUserCredInfo( message.getRoomCredInfoItems() );
            }
            // The credentials, ban info and credential items are passed again alongside the
            // resource that already holds them.
            client.cm.addRoomManFrame( newRoom,client.ccm, message.getRoomCredentials(), message.getAddressBanInfo(), 
                    message.getRoomCredInfoItems(), client.site );
        }
    }
    
}
