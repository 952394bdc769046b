/*
 * Describes one file or folder for listing and transfer: its type, name, size and offset, its
 * local and remote paths and its transfer type. It can be built from a java.io.File, from values,
 * by copying, or from its own colon-separated toString text. read and write move the same fields
 * over data streams in a fixed order, and compareTo sorts folders ahead of files and then by name.
 */
package com.mibevia.resource;

import com.mibevia.enums.ResourceType;
import com.mibevia.messages.DataMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class NamedResource implements Serializable, DataMessage, Comparable<NamedResource> {
    /**
     * Compared against ResourceType.FILE and ResourceType.FOLDER. Any other value is left alone.
     */
    int resourceType = 0;   // Folder or file
    String name = "";
    long size = 0;
    long offset = 0;

    String destPath = "";
    String remotePath = "";
    int transferType = 0;

    /**
     * In this class only read() assigns it. Every constructor leaves it false.
     */
    public Boolean isValid = false;

    public NamedResource() {

    }

    /**
     * Parses the five-field toString layout. Any other field count leaves every field at its
     * default, and a non-numeric number throws NumberFormatException.
     */
    public NamedResource(String name) {
	String[] strArry = name.split(":");
	if (strArry.length == 5) {
	    this.resourceType = Integer.parseInt(strArry[0].trim());
	    this.name = strArry[1];
	    this.size = Long.parseLong(strArry[2]);
	    this.offset = Long.parseLong(strArry[3]);
	    this.transferType = Integer.parseInt(strArry[4]);
	}
    }

    /**
     * A path that is neither a file nor a directory, for example one that does not exist, keeps
     * type 0 and size 0.
     */
    public NamedResource(File file) {
	this.name = file.getName();
	if (file.isFile()) {
	    this.resourceType = ResourceType.FILE;
	    this.size = file.length();
	} else if (file.isDirectory()) {
	    this.resourceType = ResourceType.FOLDER;
	    this.size = 0;
	}
    }

    /**
     * size is unboxed here, so a null throws NullPointerException.
     */
    public NamedResource(String name, int resourceType, Long size) {
	this.name = name;
	this.resourceType = resourceType;
	this.size = size;
	this.destPath = "";
	this.remotePath = "";
	this.transferType = 0;
    }

    public NamedResource(String name, int resourceType, Long size, int transferType) {
	this.name = name;
	this.resourceType = resourceType;
	this.size = size;
	this.destPath = "";
	this.remotePath = "";
	this.transferType = transferType;
    }

    public NamedResource(String name, int resourceType, Long size, int transferType, String remotePath) {
	this.name = name;
	this.resourceType = resourceType;
	this.size = size;
	this.destPath = "";
	this.remotePath = remotePath;
	this.transferType = transferType;
    }

    /**
     * Delegates for name, type and size, then sets both paths.
     */
    public NamedResource(String name, int resourceType, Long size, String destPath, String remotePath) {
	this(name, resourceType, size);
	this.destPath = destPath;
	this.remotePath = remotePath;
	this.transferType = 0;
    }

    /**
     * Copies every field except isValid.
     */
    public NamedResource(NamedResource rec) {
	this.name = rec.name;
	this.resourceType = rec.resourceType;
	this.size = rec.size;
	this.destPath = rec.destPath;
	this.remotePath = rec.remotePath;
	this.transferType = rec.transferType;
	this.offset = rec.offset;
    }

    /**
     * Reads the fields in the exact order write() puts them out: int, UTF, long, long, UTF, UTF,
     * int, boolean. Changing either method alone misaligns the stream.
     */
    @Override
    public void read(DataInputStream dis) throws IOException, EOFException {

	this.resourceType = dis.readInt();
	this.name = dis.readUTF();
	this.size = dis.readLong();
	this.offset = dis.readLong();
	this.destPath = dis.readUTF();
	this.remotePath = dis.readUTF();
	this.transferType = dis.readInt();
	this.isValid = dis.readBoolean();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {

	// writeUTF throws UTFDataFormatException for a string whose encoded form exceeds 65535 bytes.
	dos.writeInt(resourceType);
	dos.writeUTF(name);
	dos.writeLong(size);
	dos.writeLong(offset);
	dos.writeUTF(destPath);
	dos.writeUTF(remotePath);
	dos.writeInt(transferType);
	dos.writeBoolean(isValid);

    }

    @Override
    public String toString() {
	// The layout that the String constructor parses. A name containing a colon yields more than
	// five fields, and then it parses to defaults.
	return resourceType + ":" + name + ":" + Long.toString(size) + ":" + Long.toString(offset) + ":" + Integer.toString(transferType);
    }

    public String toStringWithRemote() {
	// Leaves out offset and transfer type and adds the remote path, giving four fields.
	return resourceType + ":" + name + ":" + Long.toString(size) + ":" + remotePath;
    }

    public String getRemotePath() {
	return remotePath;
    }

    public void setRemotePath(String remotePath) {
	this.remotePath = remotePath;
    }

    public String getDestPath() {
	return destPath;
    }

    public void setDestPath(String destPath) {
	this.destPath = destPath;
    }

    public int getResourceType() {
	return resourceType;
    }

    public void setResourceType(int resourceType) {
	this.resourceType = resourceType;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public long getSize() {
	return size;
    }

    public void setSize(long size) {
	this.size = size;
    }

    public void setOffset(long offset) {
	this.offset = offset;
    }

    public long getOffset() {
	return offset;
    }

    /**
     * Looks only at the argument, not at this object. Any dot means it is not a directory, so
     * "docs" gives true and "a.txt" gives false.
     */
    public boolean isDirectory(String name) {
	if (name.contains(".")) {
	    return false;
	} else {
	    return true;
	}
    }

    public int getTransferType() {
	return transferType;
    }

    public void setTransferType(int transferType) {
	this.transferType = transferType;
    }

    /**
     * Folders sort before files. Other type pairs, and equal types, fall through to a
     * case-insensitive name comparison. For example, folder "zeta" comes before file "Alpha", and
     * file "alpha" comes before file "Beta".
     */
    @Override
    public int compareTo(NamedResource rec) {
	if (this.resourceType != rec.resourceType) {
	    if (this.resourceType == ResourceType.FOLDER && rec.resourceType == ResourceType.FILE) {
		return -1;
	    } else if (this.resourceType == ResourceType.FILE && rec.resourceType == ResourceType.FOLDER) {
		return 1;
	    }
	}
	return this.getName().toLowerCase().compareTo(rec.getName().toLowerCase());
    }
}
