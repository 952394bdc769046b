/*
 * Holds a transfer status report: a message type code and, optionally, the file size, the bytes
 * done so far and a transfer rate.
 */
package com.mibevia.messagesdep;

public class FileStatusMsg {
    int msgType; 
    /**
     * These are boxed and stay null when only the message type is given.
     */
    Long fileSize, curSize, transRate;
    
    public FileStatusMsg(int msgType) {
	this.msgType = msgType;
    }
    
    /**
     * Note the argument order: current size comes before file size.
     */
    public FileStatusMsg(int msgType, Long curSize, Long fileSize, Long transRate) {
	this(msgType);
	this.curSize = curSize;
	this.fileSize = fileSize;
	this.transRate = transRate;
    }
    
    public int getMsgType() {
	return msgType;
    }

    public void setMsgType(int msgType) {
	this.msgType = msgType;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getCurSize() {
        return curSize;
    }

    public void setCurSize(Long curSize) {
        this.curSize = curSize;
    }

    public Long getTransRate() {
        return transRate;
    }

    public void setTransRate(Long transRate) {
        this.transRate = transRate;
    }
}
