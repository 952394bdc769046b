package com.mibevia.messagesdep;

/**
 * A transfer order handed from the file handlers to the transfer workers. Type 0 stops the worker.
 */
public class FileTransferMsg {
    int transferType;
    String file, path, remotePath;
    long offset, fileLen;

    public FileTransferMsg(int transferType, String file, String path, long offset, long fileLen, String remotePath) {
        this.transferType = transferType;
        this.file = file;
        this.path = path;
        this.offset = offset;
        this.fileLen = fileLen;
        this.remotePath = remotePath;
    }

    public int getTransferType() {
        return transferType;
    }

    public String getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    public long getOffset() {
        return offset;
    }

    public long getFileLen() {
        return fileLen;
    }
}
