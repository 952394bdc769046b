/*
 * Extends the base message with a file size, written as an 8-byte long after the operation and
 * target. The no-argument constructor leaves the size null, so write unboxes null and throws
 * unless the size was set or read first.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reply to an access check, carrying the file size.
 */
public class AccessCheckReplyMessage extends Message {

	Long fileSize;

	public AccessCheckReplyMessage() {
	}

	public AccessCheckReplyMessage(Integer op, String target, Long fileSize) {
		super(op, target);
		this.fileSize = fileSize;
	}

	public void read(DataInputStream dis) throws IOException, EOFException {
		super.read(dis);
		fileSize = dis.readLong();
	}

	public void write(DataOutputStream dos) throws IOException, EOFException {
		super.write(dos);
		dos.writeLong(fileSize);
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
}
