/*
 * Adds an integer request type after the resource. The no-argument constructor runs FileMessage's,
 * so a resource exists for read to fill. The request type stays null until it is read or set, and
 * write unboxes it.
 */
package com.mibevia.messages;

import com.mibevia.resource.NamedResource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class FileRequestMessage extends FileMessage {

	Integer requestType;

	public FileRequestMessage() {
	}

	public FileRequestMessage(Integer op, String target, NamedResource resource, Integer requestType) {
		super(op, target, resource);
		this.requestType = requestType;
	}

	public void read(DataInputStream dis) throws EOFException, IOException {
		super.read(dis);
		requestType = dis.readInt();
	}

	public void write(DataOutputStream dos) throws IOException {
		super.write(dos);
		dos.writeInt(requestType);
	}

	public Integer getRequestType() {
		return requestType;
	}

	public void setRequestType(Integer requestType) {
		this.requestType = requestType;
	}
}
