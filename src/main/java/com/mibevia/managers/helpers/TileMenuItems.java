/*
 * Adds four tool buttons to a menu bar, each switching a shared ScreenTileObj to one tile type and
 * re-laying out its frames. addMenuItems runs from the constructor, so the menu bar must be
 * non-null when the object is built. Each listener calls setTileType before positionFrames,
 * because positioning reads the rows and columns that setTileType recomputes. Any exception from
 * either call is caught and dropped without any report.
 */
package com.mibevia.managers.helpers;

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
	 * The listeners read this field when a button is clicked, not when they are created, so
	 * assigning a new tile object later redirects every button to it. It is raw because the frame
	 * type does not matter here.
	 */
	@SuppressWarnings("rawtypes")
	public ScreenTileObj curTileSetting;

	@SuppressWarnings("rawtypes")
	public TileMenuItems(JMenuBar menubar, ScreenTileObj curTileSetting) {

		this.menubar = menubar;
		this.curTileSetting = curTileSetting;

		addMenuItems();
	}

	/**
	 * The unchecked warning comes from calling methods on the raw ScreenTileObj. Calling this
	 * method again adds a second set of buttons to the same menu bar.
	 */
	@SuppressWarnings("unchecked")
	public void addMenuItems() {
		// Icon files are looked up under EnvConst.IMG_PATH, one file per button.
		maxScreenBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "application_xp.png"));
		maxScreenBtn.setToolTipText("Single Tile");
		maxScreenBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The tile type is set first so calcTile has refreshed the row and column
					// counts before positionFrames divides the desktop by them.
					curTileSetting.setTileType(ScreenTileObj.TileType.MAX);
					curTileSetting.positionFrames();
				} catch (Exception ex) {
				}
			}
		});
		menubar.add(maxScreenBtn);

		splitHorizontalBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "tile_split_horiz.png"));
		splitHorizontalBtn.setToolTipText("Tile Horizontally");
		splitHorizontalBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					curTileSetting.setTileType(ScreenTileObj.TileType.HORIZ);
					curTileSetting.positionFrames();
				} catch (Exception ex) {
				}
			}
		});
		menubar.add(splitHorizontalBtn);

		splitVerticalBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "tile_split_vert.png"));
		splitVerticalBtn.setToolTipText("Tile Vertically");
		splitVerticalBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					curTileSetting.setTileType(ScreenTileObj.TileType.VERT);
					curTileSetting.positionFrames();
				} catch (Exception ex) {
				}
			}
		});
		menubar.add(splitVerticalBtn);

		split4Btn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "tile_4.png"));
		split4Btn.setToolTipText("Tile Quad");
		split4Btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					curTileSetting.setTileType(ScreenTileObj.TileType.FOUR);
					curTileSetting.positionFrames();
				} catch (Exception ex) {
				}
			}
		});
		menubar.add(split4Btn);
	}
}
