/*
 * Extends the list message with a list of resources. On the stream it holds the base fields, the
 * list type, an int count, then each resource's own encoding. It inherits listType handling, so
 * its read and write only deal with the count and the items.
 */
package com.mibevia.messages;

import com.mibevia.resource.NamedResource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileListReplyMessage extends FileListMessage {

	List<NamedResource> files = new ArrayList<NamedResource>();

	public FileListReplyMessage() {
	}

	public FileListReplyMessage(Integer op, String target, Integer listType,
			List<NamedResource> files) {
		super(op, target, listType);
		this.files = files;
	}

	/**
	 * super.read consumes the operation, target and list type before the count is read here.
	 */
	public void read(DataInputStream dis) throws IOException, EOFException {
		super.read(dis);
		int countFiles = dis.readInt();

		// Each resource is read into a new object and appended, so a fresh instance ends with
		// exactly countFiles entries.
		for (int i = 0; i < countFiles; i++) {
			NamedResource file = new NamedResource();
			file.read(dis);
			files.add(file);
		}
	}

	public void write(DataOutputStream dos) throws IOException, EOFException {
		super.write(dos);

		dos.writeInt(files.size());
		for (NamedResource file : files) {
			file.write(dos);
		}
	}

	public List<NamedResource> getFiles() {
		return files;
	}

	public void setFiles(List<NamedResource> files) {
		this.files = files;
	}
}
