/*
 * Extends the user row with a Boolean join flag appended after the parent's fields, so the wire
 * order is header, user name, user type, credential name, flag.
 */
package com.mibevia.messages;

import com.mibevia.resource.UserCredInfoItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class UserListItemWithJoinType extends UserListItem {

    /**
     * Defaults to false so a default-constructed item can be written. A null passed to a
     * constructor or the setter makes write throw when writeBoolean unboxes it.
     */
    Boolean isNew = false;

    public UserListItemWithJoinType() {
    }

    public UserListItemWithJoinType(Integer op, String target, String userName, int userType, String credentialName, Boolean isNew) {
        super(op, target, userName, userType, credentialName, null, false);
        this.isNew = isNew;
    }

    public UserListItemWithJoinType(Integer op, String target, String userName, int userType, String credentialName, UserCredInfoItem credInfo, Boolean isNew) {
        super(op, target, userName, userType, credentialName, credInfo, false);
        this.isNew = isNew;
    }

    /**
     * isTitle is unboxed when it is passed to the parent, so a null here throws
     * NullPointerException.
     */
    public UserListItemWithJoinType(Integer op, String target, String userName, int userType, String credentialName, UserCredInfoItem credInfo, Boolean isTitle, Boolean isNew) {
        super(op, target, userName, userType, credentialName, credInfo, isTitle);
        this.isNew = isNew;
    }

    @Override
    public void read(DataInputStream dis) throws EOFException, IOException {
        super.read(dis);
        isNew = dis.readBoolean();
    }

    @Override
    public void write(DataOutputStream dos) throws EOFException, IOException {
        super.write(dos);
        dos.writeBoolean(isNew);
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }
}
