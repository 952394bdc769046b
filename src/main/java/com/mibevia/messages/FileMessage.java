/*
 * Adds one NamedResource after the operation and target. The no-argument constructor creates an
 * empty resource because read fills that object in place and would fail on null.
 */
package com.mibevia.messages;

import com.mibevia.resource.NamedResource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class FileMessage extends Message {

	NamedResource resource;

	public FileMessage() {
		resource = new NamedResource();
	}

	public FileMessage(Integer op, String target, NamedResource resource) {
		super(op, target);
		this.resource = resource;
	}

	public void read(DataInputStream dis) throws EOFException, IOException {
		super.read(dis);
		resource.read(dis);
	}

	public void write(DataOutputStream dos) throws IOException {
		super.write(dos);
		resource.write(dos);
	}

	public NamedResource getResource() {
		return resource;
	}

	public void setResource(NamedResource resource) {
		this.resource = resource;
	}
}
