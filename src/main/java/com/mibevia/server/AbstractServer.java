/*
 * Base for a server worker that decodes incoming messages, checks each one against the
 * connection's permissions, and leaves dispatch to subclasses. register records an operation's
 * message class in messages and its handler in handlers. readMessage decodes from the stream
 * through messages and passes the result, with the key's attached UserInfo, to the subclass's
 * handleMessage. runValidate picks a chat or a file rule set by serverType and returns a
 * ValidationErrorCodes ordinal, using validateResource and isWithinLocation as helpers.
 */
package com.mibevia.server;

import com.mibevia.entities.ConnType;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.FileOperations;
import com.mibevia.enums.Flags;
import com.mibevia.enums.ValidationErrorCodes;
import com.mibevia.handlers.base.Handlers;
import com.mibevia.handlers.base.ServerHandler;
import com.mibevia.managers.AbstractManager;
import com.mibevia.messages.Message;
import com.mibevia.messages.Messages;
import com.mibevia.messages.RoomLoginMessage;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredential;
import com.mibevia.resource.UserInfo;
import com.mibevia.utils.file.FilePath;
import com.mibevia.workers.SecuredServerWorker;
import com.mibevia.workers.UserException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractServer<V extends Message, C extends ServerHandler, R extends SecuredResource>
        extends SecuredServerWorker<V> {

    /**
     * Filled by register and read by readMessage to build messages from the stream.
     */
    Messages messages = new Messages();
    /**
     * Filled by register; runValidate asks it, through isResourceOp, whether a chat operation
     * needs the per-room checks.
     */
    protected Handlers handlers = new Handlers();
    List<Integer> resourceOps = new ArrayList<>();
    /**
     * Chooses the branch of runValidate; any type other than CHAT_SITE and FILE_SITE is refused
     * with NoRights.
     */
    ConnType serverType;

    public AbstractServer(AbstractManager manager, R resource, List<Integer> defaultCodes,
            boolean isBlocking, Map<String, Integer> roomActionCodes, ConnType serverType) {
        super(manager, resource, defaultCodes, roomActionCodes, isBlocking);
        this.serverType = serverType;
    }

    /**
     * Must be called for an operation before messages of it arrive, and registerHandlers is the
     * abstract hook where subclasses make these calls. The reflective exceptions are passed on to
     * the caller.
     */
    public void register(Integer op, Class<? extends Message> message,
                         Class<? extends ServerHandler> handler, boolean isSubResource)
            throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
        messages.registerMessage(op, message);
        handlers.registerHandler(op, handler, isSubResource);
    }

    /**
     * Returns an ordinal of ValidationErrorCodes, where OK means the message may go ahead.
     */
    public int runValidate(Message message, UserInfo user) {
        if (serverType == ConnType.CHAT_SITE) {
            // A disconnect request is handled before the message is validated.
            if (message.getOperation() == ChatOperations.Disconnect.ordinal())
                handleDisconnect(user);

            // This is the server-level check under the user's own name; if it fails, the method
            // falls through to the final NoRights.
            if (validateResource(message, user.getUsername(), resource)) {
                if (handlers.isResourceOp(message.getOperation())) {
                    // special case for Chatsiteprotocol JoinRoom Op.
                    if (message.getOperation() == ChatOperations.JoinRoom.ordinal()
                            && message instanceof RoomLoginMessage) {
                        RoomLoginMessage msg = (RoomLoginMessage) message;
                        SecuredResource subResource =
                                (SecuredResource) resource.getSrvrResourceByName(msg.getTarget());
                        // A target room that does not exist is not refused here. Otherwise the
                        // connection's IP must not be banned, the name and password in the message
                        // must yield a room credential, and that credential's permissions must
                        // cover the operation.
                        if (subResource == null)
                            return ValidationErrorCodes.OK.ordinal();
                        else {
                            if (!subResource.bansContains(user.getUsedIpaddress())) {
                                UserCredential cred = subResource.validateUser(msg.getUserName(), msg.getPassword());
                                if (cred != null && validateResource(message, cred.getUsername(), subResource)) {
                                    return ValidationErrorCodes.OK.ordinal();
                                } else
                                    return ValidationErrorCodes.NoRights.ordinal();
                            } else
                                return ValidationErrorCodes.Banned.ordinal();
                        }
                    }
                    // Other room operations use the room credential already stored in UserInfo for
                    // the target. A user without one gets InvalidCrdentials, and an unknown room
                    // gets InvalidResource.
                    SecuredResource subResource = (SecuredResource) resource.getSrvrResourceByName(message.getTarget());
                    if (subResource != null) {
                        String roomUsername = user.getRoomCredName(message.getTarget());
                        if (roomUsername != null && validateResource(message, roomUsername, subResource))
                            return ValidationErrorCodes.OK.ordinal();
                        else
                            return ValidationErrorCodes.InvalidCrdentials.ordinal();
                    } else
                        return ValidationErrorCodes.InvalidResource.ordinal();
                } else
                    return ValidationErrorCodes.OK.ordinal();
            }
        } else if (serverType == ConnType.FILE_SITE) {
            // A disconnect request is handled before the message is validated.
            if (message.getOperation() == FileOperations.Disconnect.ordinal())
                handleDisconnect(user);

            // Operations in defaultCodes pass without the target path being looked at.
            if (defaultCodes.contains(message.getOperation())) {
                return ValidationErrorCodes.OK.ordinal();
            } else {
                String msgrecname = message.getTarget();
                List<String> pathArry = new ArrayList<String>();
                // The first path element names the share, which is looked up for this user. For
                // example, target "music/rock/a.mp3" selects share "music" and checks "rock/a.mp3"
                // against its location.
                if (!FilePath.isRootPath(msgrecname)) {
                    pathArry = FilePath.getPathArray(msgrecname);
                    String resourceName = pathArry.get(0).trim();
                    BaseResource selRes = resource.findResource(resourceName,
                            user.getUsername());
                    if (selRes != null) {
                        // Refuses paths such as "music/../../etc" that would leave the share's
                        // directory.
                        if (!isWithinLocation(selRes.getLocation(), pathArry.subList(1, pathArry.size())))
                            return ValidationErrorCodes.NoRights.ordinal();
                        // The share's right value is loaded into Flags, and the operation number
                        // is tested in it.
                        Flags flags = new Flags();
                        flags.setBits(selRes.getRight());
                        if (flags.isSet(message.getOperation())) {
                            return ValidationErrorCodes.OK.ordinal();
                        } else {
                            return ValidationErrorCodes.NoRights.ordinal();
                        }
                    }
                }
                // handle root path differently
                else if ((message.getOperation() == FileOperations.List.ordinal()) &&
                        (!(msgrecname.equals(""))) && (FilePath.isRootPath(msgrecname))) {
                    return ValidationErrorCodes.OK.ordinal();
                }
                // Reached for an unknown share and for an empty target; at the root, only a List
                // of "/" or "\" (after trimming) passes.
                return ValidationErrorCodes.NoRights.ordinal();
            }
        }
        return ValidationErrorCodes.NoRights.ordinal();
    }
    /**
     * Resolves each sub-path part against the normalized share location and checks that the
     * normalized result still starts with it. For example, location "/srv/share" with parts
     * ["a","..","..","etc"] gives "/srv/etc", which is outside, so the result is false. An
     * absolute part replaces the whole path and is judged the same way. A null location stands for
     * the working directory, and a part the file system cannot parse gives false.
     */
    private static boolean isWithinLocation(String location, List<String> subPath) {
        try {
            Path base = Paths.get(location == null ? "" : location).toAbsolutePath().normalize();
            Path target = base;
            for (String part : subPath)
                target = target.resolve(part);
            return target.toAbsolutePath().normalize().startsWith(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Looks up the credential for username on res. Returns true when the operation is in
     * defaultCodes or is set in that credential's permission bits.
     */
    public boolean validateResource(Message message, String username, SecuredResource res) {
        Flags flags = new Flags();
        flags.setBits(res.getCredByName(username).getPermissions());
        if (defaultCodes.contains(message.getOperation()) || flags.isSet(message.getOperation()))
            return true;
        else
            return false;
    }

    public abstract <V extends Message> void handleMessage(V message, UserInfo user);

    /**
     * The user comes from the selection key's attachment, so a UserInfo must be attached to the
     * key before reading. The reflective failures listed are printed and the message is dropped,
     * while I/O failures and end of stream reach the caller.
     */
    @Override
    public <T extends Message> void readMessage(DataInputStream dis) throws IOException, EOFException {
        try {
            T msg = messages.newMessage(dis);
            UserInfo user = (UserInfo) key.attachment();
            handleMessage(msg, user);
        } catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public abstract void registerHandlers();

    /**
     * Secured reads are handed to runReceiver with the same user.
     */
    @Override
    public void handleSecuredRead(UserInfo user) throws UserException {
        runReceiver(user);
    }

}
