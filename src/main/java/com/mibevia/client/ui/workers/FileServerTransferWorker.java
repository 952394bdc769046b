/*
 * Runs a single file-transfer session for a logged-in user. After the user is validated,
 * sendUserValidReply switches the client channel to blocking mode, closes the listening socket,
 * marks the port free in the parent resource and stays in startTransListener. That loop takes
 * commands from a SynchronousQueue: 0 stops, 1 streams a file to the client and 3 appends client
 * bytes to a file. Progress stats are published about once a second, and process turns them into
 * percentage and rate updates on the manager's activity model.
 */
package com.mibevia.client.ui.workers;

import com.mibevia.client.managers.FileResourceServerManager;
import com.mibevia.client.servers.FileServer;
import com.mibevia.consts.NetworkConsts;
import com.mibevia.entities.ConnType;
import com.mibevia.enums.FileStatusMsgType;
import com.mibevia.managers.AbstractManager;
import com.mibevia.messages.Message;
import com.mibevia.messagesdep.FileStatusMsg;
import com.mibevia.messagesdep.FileTransferMsg;
import com.mibevia.resource.NamedResource;
import com.mibevia.resource.SecuredFileResource;
import com.mibevia.resource.UserCredential;
import com.mibevia.resource.UserInfo;
import com.mibevia.workers.SecuredServerWorker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.SynchronousQueue;

public class FileServerTransferWorker extends SecuredServerWorker<FileStatusMsg> {

UserCredential user;
DataInputStream dis;
DataOutputStream dos;
String path; 

NamedResource rec;
File afile;
/**
 * prevSize is the byte count at the last stats report, and transRate is the number of bytes moved
 * since that report.
 */
Long prevSize= 0L, transRate = 0L;
Date prevTime;
Long fileLen;
/**
 * Keeps the listener loop running; it is cleared by command 0, a failed write or the peer closing
 * during an upload.
 */
public Boolean valid = true;

AbstractManager manager;
public UserInfo loggedInUser;
SecuredFileResource parentServerObj;
FileServer worker;
SynchronousQueue<FileTransferMsg> fileMessages;

FileResourceServerManager fsm;

public FileServerTransferWorker(FileResourceServerManager manager, SecuredFileResource parentServerObj, 
		SecuredFileResource serverObj, SynchronousQueue<FileTransferMsg> fileMessages, UserInfo loggedInUser, 
		FileServer worker) {
	super(manager, serverObj, new ArrayList<>(), new HashMap<>(), true);
	
	this.manager = manager;
	this.fsm = manager;
	this.fileMessages = fileMessages;
	this.loggedInUser = loggedInUser;
	this.parentServerObj = parentServerObj;
	this.worker = worker;
}

public boolean equals(Object o) {
	// Two workers are equal only when they are the same instance.
	if(this == o) {
	    return true;
	}
	return false;
}

@Override
public void handleDisconnect() {
    this.stopTimeoutThread();
    this.disconnectServer();
}

@Override
public void disconnectServer() {
}

@Override
public void handleDisconnect(UserInfo user) {
    this.disconnectServer();
}

@Override
public void addUser(UserInfo user) { }

@Override
public void handleSecuredRead(UserInfo user) { }

public void startTransListener() {
	RandomAccessFile raf = null;
	try {	
		while (valid) {
			// Blocks until another thread hands over a command, because a SynchronousQueue holds
			// no elements.
			FileTransferMsg msg = this.fileMessages.take();
			
			/* Allocate buffer of size from NetworkConsts. */
		    ByteBuffer buffer = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);	
	
			/* Handle the requested transfer type */
		    switch (msg.getTransferType()) {
		    case 0:		// stop listening for transfers
		    	this.valid = false;
		    	break;
		    case 1:		// download: send file contents to the client
				afile = resolveTransferFile(msg.getPath(), msg.getFile());
				// A missing file or a non-file sends nothing and publishes no completion status.
				if(afile.isFile() && afile.exists()) {
					raf = new RandomAccessFile(afile, "r");
					// Starting at the requested offset lets a download resume part-way through.
					raf.seek(msg.getOffset());
					fileLen = afile.length();	
					int bytesRead = 0;
					Long totalRead = msg.getOffset();
					// prevSize starts at the offset, so bytes skipped on resume are not counted in
					// the first rate.
					prevSize = totalRead;
					Date lastTime = new Date();
					FileChannel fileChannel = raf.getChannel();
					// Stops when the user's transfer flag clears, the worker is invalidated, the
					// whole file has been sent or the channel read returns nothing.
					while (loggedInUser.isTransferring && this.valid && (totalRead < fileLen) && (bytesRead = fileChannel.read(buffer)) > 0) {
				        // prepare the buffer to be drained
				        buffer.flip();
						/** Now that file contents are read and stored in buffer, write it out to network. */
				        try {
				        	// The channel is in blocking mode by now, so write sends the whole
				        	// remaining buffer.
				        	this.client.write(buffer);
				        } catch(IOException ex) {
							// A failed write ends this download and, through valid, the listener;
							// completion is still published below.
							this.valid = false; 
							break;
				        }
				        // make the buffer ready to read
				        buffer.clear();
				        totalRead += bytesRead;
				        Date currentTime = new Date();
				    	// Reports only after more than 1000 ms. Example: 3,000,000 bytes at the
				    	// last report and 5,000,000 now gives a transRate of 2,000,000.
				    	if(lastTime.getTime() + 1000 < currentTime.getTime()) {
				    		lastTime = new Date();
				    		transRate = totalRead - prevSize;
				    		prevSize = totalRead;
				    		this.publish(new FileStatusMsg(FileStatusMsgType.UPDATE_STATS, totalRead, fileLen, transRate));
				    	}
					}
					prevSize = 0L;
					this.publish(new FileStatusMsg(FileStatusMsgType.TRANSFER_COMPLETE));
					if(raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 3:		// upload: write client data into the file
				afile = resolveTransferFile(msg.getPath(), msg.getFile());
				raf = new RandomAccessFile(afile, "rw");
				// Writing always starts at the current end of the file, whatever offset the
				// message carries; the offset only starts the count toward fileLen.
				raf.seek(afile.length());
				boolean transfering = true;
				FileChannel fileChannel = raf.getChannel();
				int bytesRead = 0;
				Long fileLen = msg.getFileLen();
				Long totalRead = msg.getOffset();
				prevSize = totalRead;
				Date lastTime = new Date();
				// Assigning valid to transfering makes the next check stop when the worker is
				// invalidated. Example: offset 400 and fileLen 1000 keep reading until at least
				// 1000 bytes are counted.
				while ((transfering  && loggedInUser.isTransferring) && (transfering = this.valid) && (totalRead < fileLen) && (bytesRead = this.client.read(buffer)) != -1) {
			        // prepare the buffer to be drained
			        buffer.flip();
					//** Write file contents here. */
			        fileChannel.write(buffer);
			        // make the buffer ready to read
			        buffer.clear();
			        totalRead += bytesRead;
			        Date currentTime = new Date();
			    	if(lastTime.getTime() + 1000 < currentTime.getTime()) {
			    		lastTime = new Date();
			    		transRate = totalRead - prevSize;
			    		prevSize = totalRead;
			    		this.publish(new FileStatusMsg(FileStatusMsgType.UPDATE_STATS, totalRead, fileLen, transRate));
			    	}
				}
				prevSize = 0L;
				// -1 means the peer closed the channel, so the session ends with no completion
				// status.
				if(bytesRead == -1) {
					this.valid = false;
				} else {
					this.publish(new FileStatusMsg(FileStatusMsgType.TRANSFER_COMPLETE));
				}
				if(raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		} // while valid
	} catch (FileNotFoundException ex) {
	} catch (IOException|InterruptedException ex) {
	} finally {
		// Closing a file already closed in a case has no effect.
		if(raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs on every exit path, including silently swallowed errors such as a rejected path.
		worker.handleTransDisconnect(this.loggedInUser);
	}
}

private static File resolveTransferFile(String path, String name) throws IOException {
	// Canonical forms resolve ".." and links before the check. Path.startsWith compares whole name
	// elements, so "/data/xy" does not count as inside "/data/x".
	File base = new File(path + File.separator).getCanonicalFile();
	File target = new File(path + File.separator + name);
	if (!target.getCanonicalFile().toPath().startsWith(base.toPath())) {
		// The outer catch handles this, which ends the listener.
		throw new IOException("File is outside the transfer folder: " + name);
	}
	return target;
}

@Override
public int sendUserValidReply(int failureType) {
	// Only 0 starts a transfer; any other value just returns -1.
	if(failureType == 0) {
	    try {
	        key.cancel();
	        // The transfer loops need plain blocking reads and writes, so the channel leaves the
	        // selector.
	        client.configureBlocking(true);
	        selector.selectNow();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    this.stopTimeoutThread();
	    try {
		    // With the listening socket and selector closed, no further connections are accepted
		    // on this port.
		    serverChannel.socket().close();
		    serverChannel.close();
		    selector.close();
	    } catch(IOException ex) {
			ex.printStackTrace();
	    }
	
	    parentServerObj.setPortStatus(resource.getPort(), false);
		// Runs on the calling thread, so -1 is returned only after the session ends.
		this.startTransListener();
	}
	return -1;
}

@Override
public UserCredential validateUser(String nickname, String username, String password) {
	// The nickname is ignored; only the username and password are checked.
	return this.resource.validateUser(username, password);
}

@Override
public boolean validateNickName(String nickname) {
	return true;
}

@Override
protected void process(List<FileStatusMsg> statusMsgList) {
	for(FileStatusMsg msg : statusMsgList) {
		if(msg.getMsgType() == FileStatusMsgType.TRANSFER_COMPLETE) {
			this.fsm.activityModel.updateProgress(loggedInUser, 0, 0, 4);
		} else if(msg.getMsgType() == FileStatusMsgType.UPDATE_STATS) {
			// A zero size is skipped to avoid dividing by zero.
			if(msg.getFileSize() != 0) {
				// Example: 250 of 1000 bytes gives 25.
				Long progressAmount = (msg.getCurSize() * 100)/msg.getFileSize();
				loggedInUser.setProgress(progressAmount.intValue());
				this.fsm.activityModel.updateProgress(loggedInUser, progressAmount.intValue(), 0, 4);
				this.fsm.activityModel.updateTransRate(loggedInUser, msg.getTransRate(), 0, 5);
			}
		}
	}
}

@Override
public ConnType getServiceType() {
	return ConnType.TRANSFER_SITE;
}

@Override
public <T extends Message> void readMessage(DataInputStream dis)
		throws IOException, EOFException {
}

}
