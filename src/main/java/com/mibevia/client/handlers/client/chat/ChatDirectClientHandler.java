/*
 * Delivers an incoming direct chat message, opening the direct-chat panel first if none exists.
 * The message target picks the DIRECT panel. When that panel is missing, a new one is added
 * through the client's ccm and given a single Guest credential entry and two REGULAR users before
 * the message is posted. An existing ChatPanel just receives the message.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ChatType;
import com.mibevia.enums.ChatUserType;
import com.mibevia.messages.ChatMessage;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserListItemWithJoinType;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredInfoItem;

import java.util.ArrayList;
import java.util.List;

public class ChatDirectClientHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if( msg != null && msg instanceof ChatMessage ) {
            ChatMessage message = (ChatMessage) msg;
            ChatTypePanel roomType = client.getRoomByName( message.getTarget(), ChatType.DIRECT.ordinal() );
            if(roomType == null ){
                // Every new direct chat panel gets this same single default Guest credential
                // entry.
                UserCredInfoItem userCredInfo = new UserCredInfoItem( "Guest", "Guest", "user", 1 );
                List<UserCredInfoItem> userCredInfos= new ArrayList<UserCredInfoItem>();
                userCredInfos.add( userCredInfo );
                ChatPanel room = client.ccm.addRoomPanel( ChatType.DIRECT.ordinal(), 
                        message.getTarget(), client.site );
                room.setUserCredInfo( userCredInfos );
                // The first user is this client's own nickname; the second uses room.getName() as
                // its name, so the panel name stands for the other party.
                room.addUser( new UserListItemWithJoinType( ChatOperations.DirectChat.ordinal(), 
                        room.getName(), client.site.getNickname(), ChatUserType.REGULAR, "Guest", false ) );
                room.addUser( new UserListItemWithJoinType( ChatOperations.DirectChat.ordinal(), 
                        room.getName(), room.getName(), ChatUserType.REGULAR, "Guest", false ) );
                room.addMessage( message );
            } else if(roomType instanceof ChatPanel) {
                ChatPanel room = (ChatPanel) roomType;
                room.addMessage(message);
            }
        }
    }
    
}
