/*
 * Adds chat text and a first-message flag to the user message fields. They are written as a UTF
 * string followed by one boolean byte after the parent's fields. The no-argument constructor
 * leaves the text null, and writeUTF throws on null, so the text must be set or read before write.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ChatMessage extends UserMessage {

	String chatText;
	boolean isFirst;

	public ChatMessage() {
	}

	public ChatMessage(Integer op, String target, String senderName, String chatText,
			boolean isFirst) {
		super(op, target, senderName);
		this.chatText = chatText;
		this.isFirst = isFirst;
	}

	public void read(DataInputStream dis) throws IOException, EOFException {
		super.read(dis);
		chatText = dis.readUTF();
		isFirst = dis.readBoolean();
	}

	public void write(DataOutputStream dos) throws IOException, EOFException {
		super.write(dos);
		dos.writeUTF(chatText);
		dos.writeBoolean(isFirst);
	}

	public String getChatText() {
		return chatText;
	}

	public void setChatText(String chatText) {
		this.chatText = chatText;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
}
