/*
 * Swing action labelled "File" that builds a SecuredFileResource with a default name, message and
 * numeric settings, adds it to the manager's file server list and opens its management frame.
 */
package com.mibevia.client.actions;

import com.mibevia.client.managers.ConnManager;
import com.mibevia.consts.EnvConst;
import com.mibevia.enums.NavType;
import com.mibevia.resource.SecuredFileResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class AddFileServerAction extends AbstractAction {

	ConnManager manager;
	
	public AddFileServerAction(ConnManager manager) {
		super( "File", 
				new ImageIcon(EnvConst.IMG_PATH + "server_compressed.png"));
		
		this.manager = manager;
	}

	@Override
	public void actionPerformed(ActionEvent arg) {
		SecuredFileResource server = new SecuredFileResource("Site Name", "Default File Server Message", 
				80, 81, 90, 
				2, 10);
		manager.fileServers.add(server);
		
		manager.addFileServerManFrame(server);
		// The list is serialized only after the add, so the saved list contains the new entry.
		manager.serialize(NavType.FILE_SERVER);
	}
}
