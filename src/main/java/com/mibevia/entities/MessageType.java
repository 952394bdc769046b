/*
 * Integer codes that tell room messages from chat messages.
 */
package com.mibevia.entities;

public class MessageType {
	public static int ROOM_MSG = 1;
	public static int CHAT_MSG = 2;


}
