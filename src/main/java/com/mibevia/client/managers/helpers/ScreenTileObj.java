/*
 * Arranges a list of internal frames on a desktop pane in a grid whose rows and columns come from
 * a TileType. The constructor and setTileType both run calcTile, so rows and cols follow the type;
 * assigning the public tileType field directly leaves the previous grid in place. positionFrames
 * splits the desktop size evenly into cells and resizes each frame into one through the desktop
 * manager.
 */
package com.mibevia.client.managers.helpers;

import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class ScreenTileObj<T extends JInternalFrame> {
	public enum TileType { MAX, HORIZ, VERT, FOUR, SIX }
	
	JDesktopPane desktop;
	List<T> frames;
	int rows;
	int cols;
	public TileType tileType;
	
	
	public ScreenTileObj(JDesktopPane desktop, List<T> frames, TileType tileType) {
		this.desktop = desktop;
		this.frames = frames;
		this.tileType = tileType;
		
		calcTile();
	}
	public TileType getTileType() {
		return tileType;
	}
	public void setTileType(TileType tileType) {
		this.tileType = tileType;
		calcTile();
	}
	public void calcTile() {
		switch(tileType) {
		case MAX: rows = 1; cols =1; break;
		case HORIZ: rows = 2; cols =1; break;
		case VERT: rows = 1; cols =2; break;
		case FOUR: rows = 2; cols =2; break;
		case SIX: rows = 2; cols =3; break;
		default:
		}
	}
	
	public void positionFrames() {
		int count = frames.size();
        if (count == 0) {
            return;
        }        
        Dimension size = desktop.getSize();
        // Integer division drops leftover pixels, e.g. an 801-pixel-wide desktop with two columns
        // gives 400-pixel cells.
        int w = size.width / cols;
        int h = size.height / rows;
        int x = 0;
        int y = 0;
        // Frames are placed in batches of rows*cols, each batch restarting at the top-left cell,
        // so later frames lie over earlier ones. E.g. FOUR on 800x600 with 5 frames: cells are
        // 400x300, frames 0-3 fill the grid and frame 4 goes back to (0,0).
        for(int k = 0; k < count; k += (rows*cols)) {
        	y = 0;
	        for (int i = 0; i < rows; i++) {
	            for (int j = 0; j < cols && ((i*cols)+j) < count; j++) {
	            	if( ((i*cols)+j + k) < count ) {
	            		final JInternalFrame f = frames.get(((i*cols)+j + k));
	            		// Only the first batch is shown, made iconifiable, raised and set
	            		// maximized or not; later batches are only resized.
	            		if(k == 0) {
	                		f.setVisible(true);
		                    f.setIconifiable(true);
		                    f.toFront();
		                    try {
		                    	if(tileType == TileType.MAX) {
		                    		f.setMaximum(true);
		                    	} else {
		                    		f.setMaximum(false);
		                    	}
		                    } catch(PropertyVetoException e) {
		                    	e.printStackTrace();
		                    }
	                	}
						// A frame that is not showing is maximized through the desktop manager
						// before being resized into its cell.
						if(!f.isShowing()) {
		        			desktop.getDesktopManager().maximizeFrame(f);
		        		}
						desktop.getDesktopManager().resizeFrame(f, x, y, w, h);
	            	}
	                x += w;
	            }
	            y += h;
	            x = 0;
	        }
        }
	}
}
