/*
 * Kinds of site connection: chat, file, transfer and webcam.
 */
package com.mibevia.entities;

public enum ConnType {
	CHAT_SITE,
	FILE_SITE,
	TRANSFER_SITE,
	WEBCAM_SITE
}
