/*
 * Builds the header component for one tab of a JTabbedPane: a transparent panel with the tab name
 * as a padded label in the center and a borderless icon button on the east that fires a
 * CloseTabAction built from the same manager, pane and name. getName returns the name passed in,
 * not a name set through Component.setName.
 */
package com.mibevia.client.managers.client.components;

import com.mibevia.client.actions.CloseTabAction;
import com.mibevia.client.managers.ChatClientManager;
import com.mibevia.consts.EnvConst;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class TabItemRenderer extends JPanel {
	ChatClientManager ccm;
	JTabbedPane parent;
	String name;
	public TabItemRenderer(ChatClientManager ccm, JTabbedPane parent, String name) {
	    super(new BorderLayout());
	    this.setOpaque(false);
	    this.ccm = ccm;
	    this.parent = parent;
	    this.name = name;
	    JLabel label = new JLabel(name);
	    label.setOpaque(false);
	    label.setBorder(new EmptyBorder(3,10,3,10));
	
	    // Border, background fill and focus ring are all switched off so only the icon is painted
	    // on the tab.
	    JButton closeButton = new JButton(new ImageIcon(EnvConst.IMG_PATH + "cross.png"));
	    closeButton.setBorder(null);
	    closeButton.setBorderPainted(false);
	    closeButton.setContentAreaFilled(false);
	    closeButton.setFocusPainted(false);
	    closeButton.setOpaque(false);
	    closeButton.addActionListener(new CloseTabAction(ccm, parent, name));
	    
	    add(label, BorderLayout.CENTER);
	    add(closeButton, BorderLayout.EAST);
	}
	@Override
	public String getName() {
		return name;
	}
}
