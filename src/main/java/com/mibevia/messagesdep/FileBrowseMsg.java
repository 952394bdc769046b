/*
 * Carries a listing of files and folders as NamedResource objects and converts it to and from
 * semicolon-joined text. There are two text layouts. toString writes the five-field
 * type:name:size:offset:transferType form, which the (int, String) constructor reads.
 * toStringWithRemote writes the four-field type:name:size:remotePath form, which the one-string
 * constructor reads.
 */
package com.mibevia.messagesdep;

import com.mibevia.enums.TransferType;
import com.mibevia.resource.NamedResource;

import java.util.ArrayList;
import java.util.List;

public class FileBrowseMsg {   
    public List<NamedResource> files = new ArrayList<NamedResource>();

    public FileBrowseMsg(List<NamedResource> files) {
	this.files = files;
    }

    /**
     * Changes each passed resource in place, so the caller's objects get the transfer type and
     * remote path too.
     */
    public FileBrowseMsg(int transTypeCode, String selpath, List<NamedResource> files) {
	this.files = files;
	for (NamedResource file : files) {
	    file.setTransferType(transTypeCode);
	    file.setRemotePath(selpath);
	}
    }
    
    public FileBrowseMsg(int transTypeCode, List<NamedResource> files) {
	this.files = files;
	for (NamedResource file : files) {
	    file.setTransferType(transTypeCode);
	}
    }

    /**
     * Keeps only five-field entries and reads type, name and size from them. The offset and
     * transfer type in the text are ignored, and the given transfer type is used instead.
     */
    public FileBrowseMsg(int transTypeCode, String filesStr) {
	String[] allFilesAry = filesStr.split(";");
	for (String file : allFilesAry) {
	    String[] fileAry = file.split(":");
	    if (fileAry.length == 5) {
		// Name, type size
		this.files.add(new NamedResource(fileAry[1], Integer.parseInt(fileAry[0]), Long.parseLong(fileAry[2]), transTypeCode));
	    }
	}
    }
    
    /**
     * Reads the four-field toStringWithRemote layout and marks each entry as a download. A name or
     * path containing a colon splits into more than four pieces, so that entry is dropped.
     */
    public FileBrowseMsg(String filesStr) {
	
	String[] allFilesAry = filesStr.split(";");
	for (String file : allFilesAry) {
	    String[] fileAry = file.split(":");
	    if (fileAry.length == 4) {
		// Name, type size
		this.files.add(new NamedResource(fileAry[1], Integer.parseInt(fileAry[0]), Long.parseLong(fileAry[2]), TransferType.DOWNLOAD, fileAry[3]));
	    }
	}
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	boolean isFirst = true;
	for (NamedResource fileMsg : files) {
	    if (isFirst) {
		isFirst = false;
	    } else {
		sb.append(";");
	    }
	    sb.append(fileMsg.toString());
	}
	return sb.toString();
    }
    
    /**
     * Writes the layout that the one-string constructor parses.
     */
    public String toStringWithRemote() {
	StringBuilder sb = new StringBuilder();
	boolean isFirst = true;
	for (NamedResource fileMsg : files) {
	    if (isFirst) {
		isFirst = false;
	    } else {
		sb.append(";");
	    }
	    sb.append(fileMsg.toStringWithRemote());
	}
	return sb.toString();
    }

    public List<NamedResource> getFiles() {
	return files;
    }

}
