/*
 * Lays out a list of internal frames on a desktop pane as a grid whose shape comes from the tile
 * type. The constructor and setTileType both call calcTile, which turns the type into a row and
 * column count. positionFrames then reads the desktop's current size and those counts to size and
 * place each frame. When there are more frames than cells, the extra frames wrap into further
 * passes over the same cells, so they land on top of the earlier ones.
 */
package com.mibevia.managers.helpers;

import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class ScreenTileObj<T extends JInternalFrame> {

	JDesktopPane desktop;
	List<T> frames;

	int rows;
	int cols;

	public enum TileType {
		MAX, HORIZ, VERT, FOUR, SIX
	}

	public TileType tileType;

	public ScreenTileObj(JDesktopPane desktop, List<T> frames, TileType tileType) {
		this.desktop = desktop;
		this.frames = frames;

		this.tileType = tileType;
		calcTile();
	}

	public List<T> getFrames() {
		return frames;
	}

	public void setFrames(List<T> frames) {
		this.frames = frames;
	}

	public TileType getTileType() {
		return tileType;
	}

	public void setTileType(TileType tileType) {
		this.tileType = tileType;
		calcTile();
	}

	/**
	 * Maps the type to a grid. For example, SIX gives 2 rows by 3 columns, six cells in all, while
	 * MAX and any unlisted value fall through to a single cell.
	 */
	public void calcTile() {
		switch (tileType) {
		case HORIZ:
			rows = 2;
			cols = 1;
			break;
		case VERT:
			rows = 1;
			cols = 2;
			break;
		case FOUR:
			rows = 2;
			cols = 2;
			break;
		case SIX:
			rows = 2;
			cols = 3;
			break;
		case MAX:
		default:
			rows = 1;
			cols = 1;
			break;
		}
	}

	public void positionFrames() {

		int fCount = frames.size();
		if (fCount == 0) {
			return;
		}
		Dimension desktopSize = desktop.getSize();
		// Integer division drops remainders. A 1000x601 desktop with SIX gives cells 333 wide and
		// 300 high, leaving the last pixels uncovered.
		int w = desktopSize.width / cols;
		int h = desktopSize.height / rows;

		int x = 0;
		int y = 0;

		// Loop for each set of frames [rows x cols]
		for (int k = 0; k < fCount; k += (rows * cols)) {
			y = 0;
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols && ((i * cols) + j) < fCount; j++) {
					// Adding k maps the cell to its frame in the current pass. With 7 frames in
					// FOUR, the second pass has no frame for its last cell, index 7, so that cell
					// is skipped while x still advances.
					if (((i * cols) + j + k) < fCount) {
						JInternalFrame f = frames.get((i * cols) + j + k);

						// Only frames in the first pass are shown, made iconifiable, brought to
						// front and set maximized or not; frames in later passes are only moved
						// and resized.
						if (k == 0) {
							f.setVisible(true);
							f.setIconifiable(true);
							f.toFront();
							try {
								if (tileType == TileType.MAX) {
									f.setMaximum(true);
								} else {
									f.setMaximum(false);
								}
							} catch (PropertyVetoException e) {
								e.printStackTrace();
							}

							// Packing happens before resizeFrame, so the size from pack is
							// replaced by the cell size set below.
							f.pack();
						}
						// Frame not showing? Then maximize it
						if (!f.isShowing()) {
							desktop.getDesktopManager().maximizeFrame(f);
						}
						// Places the frame at its cell through the desktop manager, using the
						// current x and y offsets and the cell size computed above.
						desktop.getDesktopManager().resizeFrame(f, x, y, w, h);
					}
					x += w;
				}
				// Moves down one row and resets x to the left edge, so each row starts at column
				// zero.
				y += h;
				x = 0;
			}
		}
	}
}
