/*
 * Non-blocking server that runs one selector loop on the SwingWorker background thread. A newly
 * accepted channel is tagged with a ByteBuffer until its first read, which is parsed as a
 * ServerLoginMessage and checked by handleLoginStr. On success the tag is replaced by the
 * UserInfo, and later reads on that channel go to the subclass's handleSecuredRead. processOutput
 * writes queued replies to the channels of their users. For file resources a TimeoutThread drops
 * idle users, and disconnectServer ends the loop by closing the selector.
 */
package com.mibevia.workers;

import com.mibevia.consts.EnvConst;
import com.mibevia.consts.FailureType;
import com.mibevia.consts.NetworkConsts;
import com.mibevia.entities.ConnType;
import com.mibevia.enums.Flags;
import com.mibevia.managers.AbstractManager;
import com.mibevia.messages.ServerLoginMessage;
import com.mibevia.messagesdep.FileTransferMsg;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.OutputItem;
import com.mibevia.resource.SecuredFileResource;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredential;
import com.mibevia.resource.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;

import javax.swing.JOptionPane;

/**
 * Subclasses supply the service type, the nickname rule, how a user is added and how reads after
 * login are handled.
 */
public abstract class SecuredServerWorker<T> extends AbstractReceiverWorker<T> {

    public ServerSocketChannel serverChannel;
    /**
     * Set from each accept key; with only one listening channel registered it is the same object
     * as serverChannel.
     */
    public ServerSocketChannel serverChan;
    protected SecuredResource resource;
    /**
     * Message codes allowed on any resource the user can find, whatever its rights bits say.
     */
    protected List<Integer> defaultCodes;
    Set<SelectionKey> readKeys;
    Iterator<SelectionKey> iterator;
    /**
     * Scratch encoder for processOutput, reset before each message it encodes.
     */
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    public Map<UserInfo, SynchronousQueue<FileTransferMsg>> fileMessages;
    protected Map<UserInfo, SecuredFileResource> transServerObjs;
    public Map<String, Integer> roomActionCodes;
    String loginStr;
    protected TimeoutThread timeOutChecker;
    ByteBuffer outputbytes;
    boolean blockingMode;
    /**
     * Outgoing messages waiting for processOutput, oldest first.
     */
    protected List<OutputItem> output = new ArrayList<OutputItem>();

    public SecuredServerWorker(AbstractManager manager, SecuredResource resource, List<Integer> defaultCodes, Map<String, Integer> roomActionCodes, boolean blockingMode) {
        this.manager = manager;
        this.resource = resource;
        this.defaultCodes = defaultCodes;
        isServer = true;
        this.roomActionCodes = roomActionCodes;
        this.fileMessages = new HashMap<UserInfo, SynchronousQueue<FileTransferMsg>>();
        this.transServerObjs = new HashMap<UserInfo, SecuredFileResource>();
    }

    @Override
    protected Integer doInBackground() {

        int port = resource.getPort();
        boolean valid = true;
        // Each run starts with an empty user list.
        resource.setUserInfos(new ArrayList<UserInfo>());
        outputbytes = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);

        try {
            serverChannel = ServerSocketChannel.open();
            InetSocketAddress address = new InetSocketAddress(port);

            serverChannel.bind(address);
            // A channel must be in non-blocking mode before it can be registered with a selector.
            serverChannel.configureBlocking(false);
            selector = Selector.open();

            serverChannel.register(selector, SelectionKey.OP_ACCEPT);

            this.isConnected = true;
            manager.updateConnStatuses(true);

            // Idle timeouts are enforced only for file resources.
            if (resource instanceof SecuredFileResource) {
                SecuredFileResource localServerObj = (SecuredFileResource) resource;
                timeOutChecker = new TimeoutThread(selector, false, localServerObj.getTimeout());
                timeOutChecker.start();
            }

        } catch (IOException ex) {
            try {
                if (serverChannel != null)
                    serverChannel.close();
            } catch (IOException e) {
            }
            this.isConnected = false;
            manager.updateConnStatuses(false);
            JOptionPane.showMessageDialog(manager, "Error starting server!", "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        while (valid) {
            try {
                selector.select();
                iterator = selector.selectedKeys().iterator();
            } catch (IOException | ClosedSelectorException ex) {
                break;
            }
            while (iterator.hasNext()) {
                key = iterator.next();

                // The selector never clears its selected set, so without this removal the key
                // would be handled again after the next select.
                iterator.remove();

                try {

                    if (key.isAcceptable()) {
                        // Accept the connection and set non-blocking mode
                        serverChan = (ServerSocketChannel) key.channel();

                        client = serverChan.accept();
                        client.configureBlocking(false);

                        // Register that client is reading the data
                        SelectionKey clientKey = client.register(selector, SelectionKey.OP_READ);

                        ByteBuffer buffer = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);

                        // This attachment routes the channel's first read to the login branch.
                        clientKey.attach(buffer);

                    } else if (key.isReadable()) {
                        client = (SocketChannel) key.channel();

                        // a buffer attachment means the client has not logged in yet
                        if (key.attachment() instanceof ByteBuffer) {
                            buffer = (ByteBuffer) key.attachment();
                            List<byte[]> buffers = new ArrayList<byte[]>();

                            try {
                                // Reads until the channel has nothing more for now, so the login
                                // message has to arrive whole in this one readiness event.
                                while (client.read(buffer) > 0) {
                                    buffer.flip();
                                    buffers.add(Arrays.copyOf(buffer.array(), buffer.limit()));
                                    buffer.clear();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            byte[] outputBuffer = convertToOne(buffers);

                            ByteArrayInputStream bais = new ByteArrayInputStream(outputBuffer);
                            DataInputStream dis = new DataInputStream(bais);

                            ServerLoginMessage loginMsg = new ServerLoginMessage();

                            loginMsg.read(dis);
                            // handleLoginStr uses the key and client fields assigned above, so it
                            // has to run here, right after they are set.
                            int reply = handleLoginStr(loginMsg);

                            // The reply is sent for success and failure alike; on success the key
                            // now carries the UserInfo.
                            sendUserValidReply(reply);

                            // A reply of -1 ends this pass over the keys, and keys not yet visited
                            // stay selected for the next select. A positive failure code closes
                            // the connection after the reply is written.
                            if (reply == -1) {
                                break;
                            } else if (reply > 0) {
                                key.cancel();
                                try {
                                    key.channel().close();
                                } catch (IOException e) {

                                }
                            }

                        } else if (key.attachment() instanceof UserInfo) {
                            curUser = (UserInfo) key.attachment();

                            // Bans are checked on every read, so a ban added after login applies
                            // to the user's next message.
                            if (resource.bansContains(client.socket().getRemoteSocketAddress().toString())) {
                                handleDisconnect((UserInfo) key.attachment());
                                continue;
                            }
                            handleSecuredRead(curUser);

                        }
                    }
                } catch (IOException e) {
                    // An I/O error while serving a key drops only that connection; the loop goes
                    // on with the other keys.
                    key.cancel();
                    try {
                        key.channel().close();
                    } catch (IOException f) {

                    }
                } catch (UserException e) {

                }

            }

        }

        // Reached only when select throws or disconnectServer closes the selector.
        this.isConnected = false;
        manager.updateConnStatuses(false);
        return null;
    }

    /**
     * Drains output in queue order, writing each item to every channel whose UserInfo equals its
     * destination. A user connected on several channels gets a copy on each, and an item with no
     * matching channel is dropped. A failed write closes the connections of the user found by the
     * destination's nickname.
     */
    public void processOutput() throws EOFException, IOException {
        while (output.size() > 0) {
            OutputItem outmsg = output.get(0);

            for (SelectionKey userKey : selector.keys()) {
                if (userKey.isValid() && userKey.channel() instanceof SocketChannel && userKey.attachment() instanceof UserInfo) {
                    SocketChannel sch = (SocketChannel) userKey.channel();
                    UserInfo keyUser = (UserInfo) userKey.attachment();

                    if (keyUser.equals(outmsg.getDestUser())) {
                        baos.reset();
                        outmsg.getMessage().write(dos);
                        ByteBuffer msgBuf = ByteBuffer.wrap(baos.toByteArray());
                        try {
                            sch.write(msgBuf);
                        } catch (IOException e) {
                            UserInfo discUser = resource.getUserInfoByName(outmsg.getDestUser().getNickName());
                            closeUserConnection(discUser);
                        }
                    }
                }
            }
            output.remove(0);
        }
    }

    abstract public void handleSecuredRead(UserInfo user) throws UserException;

    /**
     * Sends the code as a 4-byte big-endian int, 0 for an accepted login; flip cuts the large
     * buffer to those 4 bytes. Write errors are only logged, and the return value is always 0.
     */
    public int sendUserValidReply(int failureType) {

        try {
            ByteBuffer replyBuffer = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);

            replyBuffer.putInt(failureType);
            replyBuffer.flip();
            client.write(replyBuffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * synchronized so that the TimeoutThread cannot disconnect users while a login adds one. The
     * checks run in a fixed order and the first failure gives the reply, so a banned peer gets
     * BANNED even if its credentials are also wrong. Success returns 0.
     */
    public synchronized int handleLoginStr(ServerLoginMessage loginMsg) {

        // Credentials are looked up before any check is made, even for a banned peer.
        UserCredential cred = validateUser(loginMsg.getNickname(), loginMsg.getUserName(), loginMsg.getPassword());

        InetAddress ipAddress = client.socket().getInetAddress();
        String strIPAddress = ipAddress.getHostAddress();
        boolean isLocal = ipAddress.isSiteLocalAddress();

        if (resource.bansContains(client.socket().getRemoteSocketAddress().toString())) {
            return FailureType.BANNED;
        } else if (loginMsg.getServiceType() != this.getServiceType().ordinal()) {
            return FailureType.INCORRECT_SERVICE;
        } else if (!loginMsg.getLpVersion().equals(EnvConst.LPDC_VERSION)) {
            return FailureType.INCORRECT_VERSION;
        } else if (cred == null) {
            return FailureType.INVALID_USER;
        } else if (!validateNickName(loginMsg.getNickname())) {
            return FailureType.INVALID_NICKNAME;
        } else if (resource instanceof SecuredFileResource
                && resource.getUserInfos().size() >= ((SecuredFileResource) resource).getMaxUsers()) {
            return FailureType.MAXIMUM_USERS;
        } else if (isLocal && !strIPAddress.equals(loginMsg.getLocalIPAddress())
                || !isLocal && !strIPAddress.equals(loginMsg.getRemoteIPAddress())) {
            return FailureType.INVALID_IPADDRESS;
        }

        ByteBuffer userBuffer = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);
        // The user's active address is the claimed local or remote one, chosen by whether the peer
        // is site-local.
        UserInfo loginUser = new UserInfo(loginMsg.getUserName(),
                loginMsg.getPassword(),
                loginMsg.getNickname(),
                loginMsg.getLocalIPAddress(),
                loginMsg.getRemoteIPAddress(),
                isLocal ? loginMsg.getLocalIPAddress() : loginMsg.getRemoteIPAddress(),
                resource.getPort(),
                client.socket().getPort(),
                true
        );

        loginUser.setBuffer(userBuffer);

        this.addUser(loginUser);

        // The login counts as activity, so the idle timer starts now.
        loginUser.setLastMsg(System.currentTimeMillis());
        // Swapping out the buffer attachment sends later reads on this channel to
        // handleSecuredRead.
        key.attach(loginUser);

        return 0;
    }

    /**
     * The nickname is not used; credentials depend only on username and password, and null means
     * they were rejected.
     */
    public UserCredential validateUser(String nickname, String username, String password) {

        return resource.validateUser(username, password);
    }

    public abstract ConnType getServiceType();

    public abstract boolean validateNickName(String nickName);

    public abstract void addUser(UserInfo user);

    /**
     * Closes every client channel, stops the idle checker when there is one, then closes the
     * selector, which ends the select loop in doInBackground and reports the server as down. Does
     * nothing if the selector was never opened.
     */
    public void disconnectServer() {
        if (this.selector != null) {
            Iterator<SelectionKey> keys = selector.keys().iterator();
            while (keys.hasNext()) {
                SelectionKey key = keys.next();
                if (key.isValid()) {

                    SelectableChannel channel = key.channel();

                    if (channel instanceof SocketChannel) {
                        SocketChannel socketChannel = (SocketChannel) channel;
                        try {
                            socketChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        key.cancel();
                    }
                }
            }

            if (resource instanceof SecuredFileResource) {
                stopTimeoutThread();
            }

            try {
                // Closing the selector deregisters all remaining keys, including the accept key.
                selector.close();
                serverChannel.socket().close();
                serverChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes every live channel tagged with this user, matched with equals; the resource's user
     * list is not touched here.
     */
    public void closeUserConnection(UserInfo user) {
        for (SelectionKey userKey : selector.keys()) {
            if (userKey.isValid() && userKey.channel() instanceof SocketChannel && userKey.attachment() instanceof UserInfo) {
                UserInfo keyUser = (UserInfo) userKey.attachment();

                if (keyUser.equals(user)) {
                    try {
                        userKey.channel().close();
                        userKey.cancel();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * offset stays 0, so chunks are appended whole in list order.
     */
    public byte[] convertToOne(List<byte[]> src) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int offset = 0;
        for (byte[] buff : src) {
            output.write(buff, offset, buff.length - offset);
        }

        return output.toByteArray();
    }

    /**
     * An action is allowed when the named resource is found for this user and the code is either
     * in defaultCodes or set in the resource's rights bits. An unknown resource gives false, even
     * for a default code.
     */
    public boolean validateResourceUser(int msgcode, String resourceName, UserInfo user) {

        boolean valAction = false;
        BaseResource selRes = resource.findResource(resourceName, user.getUsername());
        if (selRes != null) {
            Flags flags = new Flags();
            flags.setBits(selRes.getRight());

            if (defaultCodes.contains(msgcode) || flags.isSet(msgcode)) {
                valAction = true;
            }
        }

        return valAction;
    }

    /**
     * Only valid after doInBackground has created the thread, which happens just for file
     * resources; the join can wait up to one KEEPALIVE_TIMEOUT sleep.
     */
    public void stopTimeoutThread() {
        this.timeOutChecker.setStop(true);

        try {
            this.timeOutChecker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs beside the select loop and, every KEEPALIVE_TIMEOUT, disconnects each logged-in user
     * whose last message is older than idleTimeout minutes; channels still waiting to log in are
     * never timed out.
     */
    public class TimeoutThread extends Thread {

        Selector selector;
        volatile boolean stop;
        int idleTimeout;

        public void setStop(boolean stop) {
            this.stop = stop;
        }

        public TimeoutThread(Selector selector, boolean stop, int idleTimeout) {
            this.selector = selector;
            this.stop = stop;
            this.idleTimeout = idleTimeout;
        }

        public void run() {
            while (!stop) {
                try {
                    sleep(NetworkConsts.KEEPALIVE_TIMEOUT);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!stop) {
                    for (SelectionKey userKey : selector.keys()) {
                        if (userKey.isValid() && userKey.channel() instanceof SocketChannel) {
                            SocketChannel sch = (SocketChannel) userKey.channel();
                            if (userKey.attachment() instanceof UserInfo) {
                                UserInfo keyUser = (UserInfo) userKey.attachment();

                                // idleTimeout is given in minutes
                                long idleDeadline = (keyUser.getLastMsg() + idleTimeout * 1000 * 60);
                                // Example: an idleTimeout of 5 gives a deadline 300000 ms after
                                // the last message, so a user last heard at t is dropped by the
                                // first check after t plus five minutes.
                                if (idleDeadline < System.currentTimeMillis()) {
                                    // Under the worker's lock, as logins add users on the select thread.
                                    synchronized (SecuredServerWorker.this) {
                                        // The subclass is told first. Closing the channel then
                                        // cancels its key, so the key is skipped on later passes.
                                        handleDisconnect(keyUser);
                                        try {
                                            userKey.channel().close();
                                        } catch (IOException e) {
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

    }

}
