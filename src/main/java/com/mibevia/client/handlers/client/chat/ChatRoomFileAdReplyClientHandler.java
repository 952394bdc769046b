/*
 * Opens a user-advertisement management frame from a UserBaseItemMsg reply. It uses the message
 * target, the ads the reply carries, and whichever room ccm has selected at the moment the reply
 * arrives. Other message types are ignored.
 */
package com.mibevia.client.handlers.client.chat;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ChatClientHandler;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserBaseItemMsg;
import com.mibevia.resource.SecuredResource;

public class ChatRoomFileAdReplyClientHandler extends ChatClientHandler {

    @Override
    public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
        if(msg != null && msg instanceof UserBaseItemMsg ) {
            UserBaseItemMsg userAd = (UserBaseItemMsg) msg;
            client.cm.addUserAdManFrame(userAd.getTarget(),client.ccm,
                    client.ccm.getSelectedRoom(),userAd.getAds());
        }
    }
    
}
