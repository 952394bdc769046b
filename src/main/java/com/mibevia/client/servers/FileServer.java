/*
 * Runs the server side of a file site. Each incoming message is validated, then dispatched by its
 * operation code to a handler registered in registerHandlers, and the resulting output is sent
 * through processOutput. Per-user transfer state is held in three maps keyed by UserInfo, and
 * handleTransDisconnect clears all three together. Disconnecting a user tears down any transfer
 * first, then the connection, the resource entry and the activity-model entry.
 */
package com.mibevia.client.servers;

import com.mibevia.client.handlers.server.base.FileNoOpHandler;
import com.mibevia.client.handlers.server.base.FileServerHandler;
import com.mibevia.client.handlers.server.file.AccessCheckHandler;
import com.mibevia.client.handlers.server.file.CreateDirHandler;
import com.mibevia.client.handlers.server.file.DeleteHandler;
import com.mibevia.client.handlers.server.file.DownloadHandler;
import com.mibevia.client.handlers.server.file.FileSearchHandler;
import com.mibevia.client.handlers.server.file.FileServerStartTransferHandler;
import com.mibevia.client.handlers.server.file.FileServerStopTransferHandler;
import com.mibevia.client.handlers.server.file.ListHandler;
import com.mibevia.client.handlers.server.file.UploadHandler;
import com.mibevia.client.managers.FileResourceServerManager;
import com.mibevia.client.ui.workers.FileServerTransferWorker;
import com.mibevia.entities.ConnType;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.FileOperations;
import com.mibevia.enums.ValidationErrorCodes;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.messages.FileListMessage;
import com.mibevia.messages.FileMessage;
import com.mibevia.messages.FileRequestMessage;
import com.mibevia.messages.Message;
import com.mibevia.messages.ValidationCodeReplyMessage;
import com.mibevia.messagesdep.FileTransferMsg;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredFileResource;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserInfo;
import com.mibevia.server.AbstractServer;
import com.mibevia.workers.SecuredServerWorker;
import com.mibevia.workers.UserException;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;

public class FileServer<V extends Message, C extends ServerHandler, R extends SecuredResource> extends AbstractServer<V, C, R>
{
	int portStart;
	int portEnd;
	boolean isLoginInfoMode;
	/**
	 * Per-user transfer worker. A present entry is what lets handleTransDisconnect find transfer
	 * state to tear down, and lookups depend on UserInfo's equals and hashCode.
	 */
	public Map<UserInfo, FileServerTransferWorker> workers;
	public Map<UserInfo, SynchronousQueue<FileTransferMsg>> fileMessages;
	public Map<UserInfo, SecuredFileResource> transServerObjs;
	public ExecutorService threadPool = Executors.newFixedThreadPool(100);
	/**
	 * The same manager passed to the superclass, kept with its concrete type so its activityModel
	 * can be reached.
	 */
	public FileResourceServerManager fsm;
	
	public FileServer(FileResourceServerManager manager, R resource, List<Integer> defaultCodes, Map<String, Integer> roomActionCodes, boolean isBlocking)
	{
		super(manager, resource, defaultCodes, isBlocking, null, ConnType.FILE_SITE);
		this.workers = new HashMap<UserInfo, FileServerTransferWorker>();
		this.fileMessages = new HashMap<UserInfo, SynchronousQueue<FileTransferMsg>>();
		this.transServerObjs = new HashMap<UserInfo, SecuredFileResource>();
		this.fsm = manager;
		this.registerHandlers();
	}

	@Override
	public void registerHandlers()
	{
		// All registrations share one try block, so a reflective failure in any register call
		// prints its trace and skips every registration after it. Opcodes are FileOperations
		// ordinals, so reordering that enum changes the codes.
		try
		{
			register(FileOperations.NoOp.ordinal(), 			Message.class, 				FileNoOpHandler.class, 				false);
			register(FileOperations.AccessCheck.ordinal(), 		FileRequestMessage.class, 	AccessCheckHandler.class, 			false);
			register(FileOperations.Search.ordinal(), 			FileListMessage.class, 		FileSearchHandler.class, 			false);
			register(FileOperations.List.ordinal(), 			FileListMessage.class, 		ListHandler.class, 					true);
			register(FileOperations.Download.ordinal(), 		FileMessage.class, 			DownloadHandler.class, 				true);
			register(FileOperations.Upload.ordinal(), 			FileMessage.class, 			UploadHandler.class, 				true);
			register(FileOperations.CreatDir.ordinal(), 		Message.class, 				CreateDirHandler.class,				true);
			register(FileOperations.Delete.ordinal(), 			FileMessage.class, 			DeleteHandler.class, 				true);
			register(FileOperations.StartTransfer.ordinal(), 	Message.class, 				FileServerStartTransferHandler.class, false);
			register(FileOperations.StopTransfer.ordinal(), 	Message.class, 				FileServerStopTransferHandler.class, false);
		}
		catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public <V extends Message> void handleMessage(V message, UserInfo user)
	{
		Integer val = runValidate(message, user);
		
		if (val == ValidationErrorCodes.OK.ordinal()) //no errors
		{
			// A fresh handler is made for the operation, and its output list replaces this.output
			// for processOutput to send.
			this.output = ((FileServerHandler)this.handlers.newHandler(message.getOperation())).fileServerHandleMessage((FileServer) this, message, this.resource, user);
		}
		else
		{
			// On a failed check no handler runs. The user gets only a ValidReply carrying the
			// message target and the unchanged error code.
			this.output = new ArrayList<OutputItem>();
			this.output.add(new OutputItem(new ValidationCodeReplyMessage(ChatOperations.ValidReply.ordinal(), message.getTarget(), val), user));
		}
		
		// NoOp messages do not refresh the user's last-message time, so they never count as
		// activity.
		if (message.getOperation() != FileOperations.NoOp.ordinal())
		{
			user.setLastMsg(System.currentTimeMillis());
		}
		
		try
		{
			// Sends whatever this.output holds. I/O failures are printed and not rethrown, so the
			// caller sees no error.
			processOutput();
		}
		catch (EOFException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void handleSecuredRead(UserInfo user) throws UserException
	{
		this.runReceiver(user);
	}
	
	@Override
	public void handleDisconnect(UserInfo user)
	{
		// Transfer teardown comes first, while the user is still in the worker map and in the
		// resource.
		this.handleTransDisconnect(user);
		this.closeUserConnection(user);
		this.resource.removeUserInfo(user);
		this.fsm.activityModel.removeUserData(user);
	}
	
	public void handleTransDisconnect(UserInfo user)
	{
		//remove the worker thread
		FileServerTransferWorker ftw = this.workers.get(user);
		// A user with no transfer worker skips all cleanup here, including the timeout restart.
		if (ftw != null)
		{
			ftw.loggedInUser.isTransferring = false;
			ftw.handleDisconnect();
			// After the worker's own disconnect and cancellation, all three per-user maps drop the
			// user, so no queue or file resource stays behind.
			ftw.cancel(true);
			this.fileMessages.remove(user);
			this.workers.remove(user);
			this.transServerObjs.remove(user);
			// A new TimeoutThread is built and started on each transfer teardown, using the
			// resource's timeout. The resource must be a SecuredFileResource or this cast throws
			// ClassCastException.
			this.timeOutChecker = new SecuredServerWorker.TimeoutThread(selector, false, ((SecuredFileResource)resource).getTimeout());
			this.timeOutChecker.start();
		}
	}
	
	@Override
	public void handleDisconnect()
	{
		//close workers
		for (Map.Entry<UserInfo, FileServerTransferWorker> entry: this.workers.entrySet())
		{
			// Every worker is told to disconnect before the server itself goes down, and the map
			// is cleared only after disconnectServer returns.
			FileServerTransferWorker ftw = entry.getValue();
			ftw.loggedInUser.isTransferring = false;
			ftw.handleDisconnect();
		}
		
		disconnectServer();
		this.workers.clear();
	}
	
	@Override
	public void addUser(UserInfo user)
	{
		List<UserInfo> userInfos = resource.getUserInfos();
		// The list is created on first use and stored back on the resource, so the first user
		// added starts it.
		if (userInfos == null)
		{
			userInfos = new ArrayList<UserInfo>();
			resource.setUserInfos(userInfos);
		}

		userInfos.add(user);
		this.fsm.activityModel.addUserData(user);
	}
	
	@Override
	public ConnType getServiceType()
	{
		return ConnType.FILE_SITE;
	}

	@Override
	public boolean validateNickName(String nickname)
	{
		//no nicknames in file sites
		return true;
	}
}
