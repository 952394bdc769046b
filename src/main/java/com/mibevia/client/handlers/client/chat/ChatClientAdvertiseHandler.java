/*
 * Updates a listed user's type in an open chat room when a UserListItem arrives. Any other message
 * type, or a target with no open ROOM panel, is dropped without effect.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.enums.ChatType;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserListItem;
import com.mibevia.resource.SecuredResource;

public class ChatClientAdvertiseHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage( V msg, ChatClient client) {

        if (msg != null && msg instanceof UserListItem) {
            UserListItem advertise = (UserListItem) msg;
            // Looks up the panel by the target name together with the ROOM type ordinal; a null
            // result means no such room is open on this client.
            ChatTypePanel roomType = client.getRoomByName( advertise.getTarget(), ChatType.ROOM.ordinal() );
            if(roomType != null && roomType instanceof ChatPanel){
                ChatPanel room = (ChatPanel) roomType;
                room.setUserTypeByName(advertise);
                // Reloads after the change so that the panel's data reflects the updated user
                // type.
                room.reloadData();
            }
        }
    }
    
}
