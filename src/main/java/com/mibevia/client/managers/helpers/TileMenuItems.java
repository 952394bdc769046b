/*
 * Adds tiling buttons to a menu bar; each one switches the shared ScreenTileObj to one tile type
 * and at once repositions its frames. Buttons exist for MAX, HORIZ, VERT and FOUR. addMenuItems
 * runs once from the constructor and builds new buttons on every call, so calling it again adds a
 * second set to the bar.
 */
package com.mibevia.client.managers.helpers;

import com.mibevia.consts.EnvConst;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuBar;

public class TileMenuItems {	
	JButton maxScreenBtn;
	JButton splitHorizontalBtn;
	JButton splitVerticalBtn;
	JButton split4Btn;
	JButton split6Btn;
	JMenuBar menubar;
	
	/**
	 * The listeners read this field when clicked, not when built, so assigning another
	 * ScreenTileObj here redirects every button.
	 */
	public ScreenTileObj curTileSetting;
	
	public TileMenuItems(JMenuBar menubar, ScreenTileObj curTileSetting) {
		this.menubar = menubar;
		this.curTileSetting = curTileSetting;
		addMenuItems();
	}
	
	public void addMenuItems() {
		// ==== MAXIMIZE SINGLE
	    maxScreenBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "application_xp.png"));
	    maxScreenBtn.setToolTipText("Single Tile");
	    maxScreenBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// setTileType has to run before positionFrames so the grid matches the new type;
            	// any exception ends the click with no message, possibly after the type has
            	// already changed.
            	try {
            		curTileSetting.setTileType(ScreenTileObj.TileType.MAX);
            		curTileSetting.positionFrames();
            	} catch (Exception e2) { }
            }
        });
	    // Buttons appear on the bar in the order they are added: single, horizontal, vertical,
	    // quad.
	    menubar.add(maxScreenBtn);
		
	    // ==== SPLIT HORIZONTALLY
	    splitHorizontalBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "tile_split_horiz.png"));
	    splitHorizontalBtn.setToolTipText("Tile Horizontally");
	    splitHorizontalBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	try {
            		curTileSetting.setTileType(ScreenTileObj.TileType.HORIZ);
            		curTileSetting.positionFrames();
            	} catch (Exception e2) { }
            }
        });
	    menubar.add(splitHorizontalBtn);
		
	    // ==== SPLIT VERTICALLY
	    splitVerticalBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "tile_split_vert.png"));
	    splitVerticalBtn.setToolTipText("Tile Vertically");
	    splitVerticalBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	try {
            		curTileSetting.setTileType(ScreenTileObj.TileType.VERT);
            		curTileSetting.positionFrames();
            	} catch (Exception e2) { }
            }
        });
	    menubar.add(splitVerticalBtn);
		
	    // ==== SPLIT INTO 4
	    split4Btn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "tile_4.png"));
	    split4Btn.setToolTipText("Tile Quad");
	    split4Btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	try {
            		curTileSetting.setTileType(ScreenTileObj.TileType.FOUR);
            		curTileSetting.positionFrames();
            	} catch (Exception e2) { }
            }
        });
	    menubar.add(split4Btn);
	}
}
