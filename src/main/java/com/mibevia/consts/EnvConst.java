/*
 * Shared static settings: the image folder path, a version tag string, a default button size and
 * the chat text font.
 */
package com.mibevia.consts;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

public class EnvConst {
	public static String IMG_PATH = "images" + File.separator;
	public static String LPDC_VERSION = "LPDCV5.2.4";
	
	public static Dimension buttonDim = new Dimension(80,38);

	public static Font ChatFont = new Font("Arial", Font.PLAIN, 16);
	


}
