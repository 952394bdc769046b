/*
 * Adds an integer list type after the operation and target, sent as a 4-byte int. The no-argument
 * constructor sets it to 0 so write can unbox it. A null passed to the other constructor makes
 * write throw.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class FileListMessage extends Message {

	Integer listType;

	public FileListMessage() {
		listType = 0;
	}

	public FileListMessage(Integer op, String target, Integer listType) {
		super(op, target);
		this.listType = listType;
	}

	public void read(DataInputStream dis) throws IOException, EOFException {
		super.read(dis);
		listType = dis.readInt();
	}

	public void write(DataOutputStream dos) throws IOException, EOFException {
		super.write(dos);
		dos.writeInt(listType);
	}

	public Integer getListType() {
		return listType;
	}

	public void setListType(Integer listType) {
		this.listType = listType;
	}
}
