/*
 * Builds a popup menu for one manager with a connect item, a disconnect item and a remove item.
 * The first two are labelled Connect/Disconnect for a client tier and Start/Stop for a server
 * tier, and every item is wired to actions supplied by the manager.
 */
package com.mibevia.client.ui.components;

import com.mibevia.consts.EnvConst;
import com.mibevia.enums.TierType;
import com.mibevia.managers.AbstractManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ConnMenu extends JPopupMenu
{
	AbstractManager manager;
	JMenuItem openItem;
	JMenuItem connItem;
	JMenuItem disConnItem;
	JMenuItem removeClientItem;
	
	public ConnMenu(AbstractManager manager)
	{
		super(manager.getObjName());
		
		this.manager = manager;
		
		// Only CLIENT and SERVER tiers create the two connection items, and the enabling and add
		// calls below need one of them.
		if ( manager.getTierType() == TierType.CLIENT )
		{
			connItem = new JMenuItem("Connect", new ImageIcon(EnvConst.IMG_PATH+"connect.png"));
			connItem.addActionListener(manager.getConnectionAction());
			disConnItem = new JMenuItem("Disconnect", new ImageIcon(EnvConst.IMG_PATH+"disconnect.png"));
			disConnItem.addActionListener(manager.getDisconnectAction());
		}
		else if ( manager.getTierType() == TierType.SERVER )
		{
			connItem = new JMenuItem("Start", new ImageIcon(EnvConst.IMG_PATH+"server_go.png"));
			connItem.addActionListener(manager.getConnectionAction());
			disConnItem = new JMenuItem("Stop", new ImageIcon(EnvConst.IMG_PATH+"server_stop.png"));
			disConnItem.addActionListener(manager.getDisconnectAction());
		}
		
		removeClientItem = new JMenuItem("Remove", new ImageIcon(EnvConst.IMG_PATH+"cancel.png"));
		removeClientItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Remove delegates entirely to the manager's default close action.
				manager.doDefaultCloseAction();
			}
		});
		
		//initialize the state of the menu items
		if ( manager.isConnected() )
		{
			connItem.setEnabled(false);
			disConnItem.setEnabled(true);
		}
		else
		{
			connItem.setEnabled(true);
			disConnItem.setEnabled(false);
		}
		
		this.add(connItem);
		this.add(disConnItem);
		this.add(removeClientItem);
	}
	
	public JMenuItem getConnItem()
	{
		return connItem;
	}
	
	public void setConnItem(JMenuItem connItem)
	{
		this.connItem = connItem;
	}
	
	public JMenuItem getDisConnItem()
	{
		return disConnItem;
	}
	
	public void setDisConnItem(JMenuItem disConnItem)
	{
		this.disConnItem = disConnItem;
	}
}
