/*
 * An untitled internal frame that shows only the loading spinner image and is sized to it by pack.
 */
package com.mibevia.client.ui.panels;

import com.mibevia.consts.EnvConst;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InProgressFrame extends JInternalFrame {
	public InProgressFrame() {
		// Untitled, and cannot be resized, closed, maximized or iconified.
		super("", false, false, false, false);

		JPanel displayPanel = new JPanel();
		displayPanel.setLayout(new BorderLayout());
		displayPanel.add(new JLabel(new ImageIcon(EnvConst.IMG_PATH + "loading_spinner.gif")), BorderLayout.CENTER);
		add(displayPanel);
		pack();
	}

}
