/*
 * Background worker that moves file bytes over a data socket channel, driven by FileTransferMsg
 * items taken from a blocking queue. Type 0 ends the worker, type 1 receives into a local file by
 * appending from its current length, and type 3 sends a local file from a given offset. The worker
 * thread publishes progress, completion and failure as FileStatusMsg, and process() applies them
 * to the file client manager's queue model. A transfer ends early when the shared BoxedBoolean
 * stop flag is raised or valid is cleared.
 */
package com.mibevia.client.clients;

import com.mibevia.client.managers.FileClientManager;
import com.mibevia.consts.NetworkConsts;
import com.mibevia.enums.FileStatusMsgType;
import com.mibevia.messagesdep.FileStatusMsg;
import com.mibevia.messagesdep.FileTransferMsg;
import com.mibevia.resource.BoxedBoolean;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class FileTransferClient extends SwingWorker<Integer, FileStatusMsg> {

	BlockingQueue<FileTransferMsg> 	fileMessages;
	BlockingQueue<FileStatusMsg>	statusMessages;
	SocketChannel					client;
	File							afile;
	/**
	 * Byte count at the last stats update. transRate is the difference between this and the count
	 * at the next update.
	 */
	Long							prevSize = 0L;
	Long							transRate = 0L;
	Date 							prevTime;
	Long							fileLen;
	
	FileClientManager               fcm;
	/**
	 * Shared stop flag, checked on every loop pass and again in process() to decide whether the
	 * queue moves on.
	 */
	BoxedBoolean 					stopTransfer;
	public Boolean 					valid = true;
	
	public FileTransferClient(SocketChannel client, FileClientManager fcm, BlockingQueue<FileTransferMsg> fileMessages, BlockingQueue<FileStatusMsg> statusMessages, BoxedBoolean stopTransfer) 
	{
		this.client = client;
		this.fcm  = fcm;
		this.fileMessages = fileMessages;
		this.statusMessages = statusMessages;
		this.stopTransfer = stopTransfer;
	}
	
	@SuppressWarnings("resource")
	@Override
	protected Integer doInBackground() throws Exception {
		FileTransferMsg msg;
		ByteBuffer   buffer;
		int bytesRead;
		Long  totalRead;
		
		while (true)
		{
			// Checked before each blocking take(), so a worker whose flag was cleared returns
			// instead of waiting for another item.
			if (!valid) return 0;
			
			msg 	 = fileMessages.take();   //waits
			buffer   = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);
			
			RandomAccessFile raf = null;
			boolean failed = false;
			
			switch (msg.getTransferType())
			{
				// terminate request
				case 0:
					valid = false;
					return 0;
					
				// receive into a local file, resuming at its current length
				case 1:
					try
					{
						afile    = new File(msg.getPath() + File.separator + msg.getFile());
						// Names whose canonical path falls outside the folder are refused. The
						// refusal is thrown as FileNotFoundException and ends as a failed
						// transfer.
						if (!isInsideFolder(msg.getPath(), afile))
						{
							throw new FileNotFoundException(afile.getPath());
						}
				    	raf      = new RandomAccessFile(afile,"rw");
				    	// Writing resumes at the current file length. With 4,000 bytes already on
				    	// disk and fileLen 10,000, totalRead starts at 4,000 and the loop reads
				    	// 6,000 more.
				    	raf.seek(afile.length());
						FileChannel fileChannel = raf.getChannel();
						
						fileLen = msg.getFileLen();
						bytesRead = 0;
						totalRead = afile.length();
						prevSize = totalRead;

						Date lastTime = new Date();
						// Ends on a user stop, invalidation or reaching fileLen; an end of stream
						// before fileLen is an error.
						while (!stopTransfer.getValue() && valid && totalRead < fileLen)
						{
							 // A return of -1 means the stream ended before fileLen bytes arrived.
							 // The EOFException marks the item failed.
							 if ((bytesRead = client.read(buffer)) == -1)
									throw new EOFException(afile.getPath());
	
							 buffer.flip();
							 fileChannel.write(buffer);
							 buffer.clear();
							 
							 totalRead = totalRead + bytesRead;
							 
							 Date currentTime  = new Date();
							 // Stats are sent at most about once a second. If 1,200,000 bytes
							 // moved since the last update, transRate is 1,200,000 for that
							 // interval.
							 if (lastTime.getTime() + 1000 < currentTime.getTime())
							 {
								 lastTime  = new Date();
								 transRate = totalRead - prevSize;
								 prevSize  = totalRead;
	
								 publish(new FileStatusMsg(FileStatusMsgType.UPDATE_STATS, totalRead, fileLen, transRate));
							 }
						}
					}
					catch (final FileNotFoundException fnfex)
					{
						failed = true;
					}
					catch (final IOException ioex){
						failed = true;
					}
					finally
					{
						prevSize = 0L;
						if (raf != null)
						{
							raf.close();
						}
						// Published after a stop as well, so process() halts the queue; an error
						// that no stop caused is published as a failure, which keeps the item.
						publish(new FileStatusMsg(failed && !stopTransfer.getValue() ? FileStatusMsgType.TRANSFER_FAILED : FileStatusMsgType.TRANSFER_COMPLETE));
					}
					break;
					
				// send a local file starting at the given offset
				case 3:
					try
					{
				    	afile    = new File(msg.getPath() + File.separator + msg.getFile());
						if (!isInsideFolder(msg.getPath(), afile))
						{
							throw new FileNotFoundException(afile.getPath());
						}

						// A missing path or a directory fails the send.
						if (afile.isFile() && afile.exists())
						{
							raf      = new RandomAccessFile(afile,"r");
							// Sending and totalRead both start at the offset, so progress counts
							// bytes the peer already has. An offset of 4,000 in a 10,000-byte file
							// sends 6,000 bytes.
							raf.seek(msg.getOffset());
							fileLen = afile.length();
							bytesRead = 0;
							totalRead = msg.getOffset();
							prevSize = totalRead;

							Date lastTime = new Date();
							FileChannel fileChannel = raf.getChannel();

							while (!stopTransfer.getValue() && valid && totalRead < fileLen)
							{
								 // A read of 0 or -1 ends the loop without setting failed, so the
								 // item reports complete.
								 if ((bytesRead = fileChannel.read(buffer)) <= 0)
										break;

								 buffer.flip();
								 client.write(buffer);
								 buffer.clear();
								 
								 totalRead = totalRead + bytesRead;
								 
								 Date currentTime  = new Date();
								 if (lastTime.getTime() + 1000 < currentTime.getTime())
								 {
									 lastTime  = new Date();
									 transRate = totalRead - prevSize;
									 prevSize  = totalRead;
		
									 publish(new FileStatusMsg(FileStatusMsgType.UPDATE_STATS, totalRead, fileLen, transRate));
								 }
							}
						}
						else
						{
							throw new FileNotFoundException(afile.getPath());
						}
					}
					catch (final FileNotFoundException fnfex)
					{
						failed = true;
					}
					catch (final IOException ioex){
						failed = true;
					}
					finally
					{
						prevSize = 0L;
						if (raf != null)
						{
							raf.close();
						}
						publish(new FileStatusMsg(failed && !stopTransfer.getValue() ? FileStatusMsgType.TRANSFER_FAILED : FileStatusMsgType.TRANSFER_COMPLETE));
					}
					break;
			}
		}
	}

	/**
	 * Both paths are canonical, so . and .. segments are resolved before the comparison.
	 * getCanonicalPath can throw IOException, which the callers count as a failure.
	 */
	private static boolean isInsideFolder(String folder, File target) throws IOException
	{
		String base = new File(folder + File.separator).getCanonicalPath();
		// The trailing separator stops a sibling such as /data/inbox2 from matching the base
		// /data/inbox. A root base already ends with a separator, so none is added.
		if (!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * SwingWorker delivers published messages here in batches on the event dispatch thread, so the
	 * queue model and dialogs are only touched from that thread.
	 */
	@Override
	protected void process(List<FileStatusMsg> statusMsgList)
	{
        for (FileStatusMsg msg : statusMsgList)
        {
        	if (msg.getMsgType() == FileStatusMsgType.TRANSFER_COMPLETE)
        	{
        		// A stopped item is not popped, so it stays at the head of the queue to be
        		// resumed.
        		if (!stopTransfer.getValue())
        			fcm.queueModel.popFront();
        		
        		// Once the queue is empty, the session ends: the server is told, the stop flag goes
        		// up and the buttons are reset, so items queued later wait for Go.
        		if (fcm.queueModel.data.size() == 0)
        		{
        			fcm.sendStopTransfer();
        			fcm.handleDiscTransfer();
        			fcm.setTransferStatusStarted(false);
        		}
        		fcm.refreshCurLocalPath();
            	// Starts the next queued item, so items run one after another, chained from this
            	// method.
            	if (!stopTransfer.getValue())
            	{
            		fcm.runProcessQueue();
            	}
        	}
        	else if (msg.getMsgType() == FileStatusMsgType.TRANSFER_FAILED)
        	{
        		// The failed item stays at the head of the queue and the user is told. As after
        		// Stop, the data channel is dropped, and Go resumes the item after a fresh access
        		// check.
        		fcm.handleDiscTransfer();
        		fcm.setTransferStatusStarted(false);
        		fcm.queueModel.getObjectAtRow(0).isValid = false;
        		JOptionPane.showMessageDialog(fcm, "Transfer failed: " + fcm.queueModel.getObjectAtRow(0).getName(), "Error", JOptionPane.ERROR_MESSAGE);
        	}
        	else if (msg.getMsgType() == FileStatusMsgType.UPDATE_STATS)
        	{
        		// Zero-length files are skipped here, since they would divide by zero.
        		if (msg.getFileSize() != 0)
        		{
	        		// The percent is an integer rounded down: 2,599 of 10,000 bytes gives 25.
	        		Long progressAmount = (msg.getCurSize() * 100 / msg.getFileSize());
	        		
	        		fcm.queueModel.updateProgress(progressAmount.intValue(), 0, 3);
	        		fcm.queueModel.updateTransRate(msg.getTransRate(), 0, 4);
        		}
        	}
        }
	}
}
