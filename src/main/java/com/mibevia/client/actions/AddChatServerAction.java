/*
 * Swing action labelled "Chat" that adds a SecuredResource with a default name, message and port
 * 80 to the connection manager's chat servers and opens its management frame.
 */
package com.mibevia.client.actions;

import com.mibevia.client.managers.ConnManager;
import com.mibevia.consts.EnvConst;
import com.mibevia.enums.NavType;
import com.mibevia.resource.SecuredResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class AddChatServerAction extends AbstractAction {

	ConnManager manager;
	
	public AddChatServerAction(ConnManager manager) {
		super( "Chat", 
				new ImageIcon(EnvConst.IMG_PATH + "server_go.png"));
		
		this.manager = manager;
	}

	@Override
	public void actionPerformed(ActionEvent arg) {
		SecuredResource server = new SecuredResource("Site Name", "Default Message", 80);
		manager.chatServers.add(server);
		
		manager.addChatServerManFrame(server, true);
		// The list is saved after the add, so the written list includes the new server.
		manager.serialize(NavType.CHAT_SERVER);
	}
}
