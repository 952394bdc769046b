/*
 * Closing a chat room tab becomes a room exit request: actionPerformed sends the stored room name
 * through the chat client manager.
 */
package com.mibevia.client.actions;

import com.mibevia.client.managers.ChatClientManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;

public class CloseTabAction extends AbstractAction {

	ChatClientManager ccm;
	JTabbedPane tabPane;
	String roomname;
	
	public CloseTabAction(ChatClientManager ccm, JTabbedPane tabPane, String roomname) {
		super();
		this.ccm = ccm;
		this.tabPane = tabPane;
		this.roomname = roomname;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		ccm.sendRoomExit(roomname);
	}

}
