/*
 * Adds a joining user to a room and creates the room panel when it is not yet open. A
 * UserListItemWithJoinType names the room in its target. The same item is then added as a user of
 * the found or newly made ChatPanel.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.enums.ChatType;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserListItemWithJoinType;
import com.mibevia.resource.SecuredResource;

public class InRoomClientHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if( msg != null && msg instanceof UserListItemWithJoinType ) {
            UserListItemWithJoinType userListFunc = (UserListItemWithJoinType) msg;
            ChatTypePanel roomType = client.getRoomByName( userListFunc.getTarget(), ChatType.ROOM.ordinal() );
            // The first join notice for a room not yet open creates its panel, so later messages
            // for that room find a panel.
            if(roomType == null) {
                ChatPanel room = client.ccm.addRoomPanel( ChatType.ROOM.ordinal(), 
                        userListFunc.getTarget(), client.site );
                room.addUser( userListFunc );

            } else if(roomType instanceof ChatPanel) {
                ChatPanel room = (ChatPanel) roomType;
                room.addUser( userListFunc );
            }
        }
    }
    
}
