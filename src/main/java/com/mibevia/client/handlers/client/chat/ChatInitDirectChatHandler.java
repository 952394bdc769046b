/*
 * Opens a direct-chat panel on request without posting the triggering message. It builds the panel
 * with a Guest credential entry and two REGULAR users, as the direct-message handler does, then
 * brings the panel to the front and re-tiles the frames. If a DIRECT panel with the target name
 * already exists, nothing happens, so repeated requests do not add duplicate panels.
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

public class ChatInitDirectChatHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if( msg != null && msg instanceof ChatMessage ) {
            ChatMessage message = (ChatMessage) msg;
            ChatTypePanel roomType = client.getRoomByName( message.getTarget(), ChatType.DIRECT.ordinal() );
            if(roomType == null ){
                UserCredInfoItem userCredInfo = new UserCredInfoItem( "Guest", "Guest", "user", 1 );
                List<UserCredInfoItem> userCredInfos= new ArrayList<UserCredInfoItem>();
                userCredInfos.add( userCredInfo );
                ChatPanel room = client.ccm.addRoomPanel( ChatType.DIRECT.ordinal(),
                        message.getTarget(), client.site );
                room.setUserCredInfo( userCredInfos );
                // Users are added in the same order as for an incoming direct message: own
                // nickname first, then the panel name as the peer.
                room.addUser( new UserListItemWithJoinType( ChatOperations.DirectChat.ordinal(),
                        room.getName(), client.site.getNickname(), ChatUserType.REGULAR, "Guest", false ) );
                room.addUser( new UserListItemWithJoinType( ChatOperations.DirectChat.ordinal(),
                        room.getName(), room.getName(), ChatUserType.REGULAR, "Guest", false ) );
                // positionFrames runs after the panel is added and moved forward, so the tiling
                // layout includes the new frame.
                client.ccm.movePanelToFront(room);
                client.ccm.tileMenus.curTileSetting.positionFrames();
            }
        }
    }

}
