/*
 * A user row in a list. On the wire it carries UserMessage's header and user name, then an int
 * user type and a credential name; title status and credential info are local-only fields.
 * compareTo orders rows by their credential info's order and then by user name, so rows with equal
 * order sit together alphabetically.
 */
package com.mibevia.messages;

import com.mibevia.resource.UserCredInfoItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class UserListItem extends UserMessage implements Comparable<UserListItem> {

    int userType;
    String credentialName;
    /**
     * isTitle and credInfo are never written or read, so a received item has them false and null
     * until they are set locally.
     */
    boolean isTitle;
    UserCredInfoItem credInfo;

    public UserListItem() {
    }

    /**
     * The shorter constructors delegate to the full one, passing a null credInfo and isTitle
     * false.
     */
    public UserListItem(Integer op, String target, String userName, int userType, String credentialName) {
        this(op, target, userName, userType, credentialName, null, false);
    }

    public UserListItem(Integer op, String target, String userName, int userType, String credentialName, UserCredInfoItem credInfo) {
        this(op, target, userName, userType, credentialName, credInfo, false);
    }

    public UserListItem(Integer op, String target, String userName, int userType, String credentialName, UserCredInfoItem credInfo, boolean isTitle) {
        super(op, target, userName);
        this.userType = userType;
        this.credentialName = credentialName;
        this.credInfo = credInfo;
        this.isTitle = isTitle;
    }

    @Override
    public void read(DataInputStream dis) throws IOException, EOFException {
        super.read(dis);
        this.userType = dis.readInt();
        this.credentialName = dis.readUTF();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        super.write(dos);
        dos.writeInt(this.userType);
        // credentialName must be non-null here, because writeUTF throws NullPointerException on
        // null.
        dos.writeUTF(this.credentialName);
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getCredentialName() {
        return credentialName;
    }

    public void setCredentialName(String credentialName) {
        this.credentialName = credentialName;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public UserCredInfoItem getCredInfo() {
        return credInfo;
    }

    public void setCredInfo(UserCredInfoItem credInfo) {
        this.credInfo = credInfo;
    }

    @Override
    public int compareTo(UserListItem o) {
        // A row whose credential has no cred info sorts after every group.
        int typeCompare = Integer.compare(this.credInfo != null ? this.credInfo.getOrder() : Integer.MAX_VALUE,
                o.getCredInfo() != null ? o.getCredInfo().getOrder() : Integer.MAX_VALUE);
        // Only when the orders are equal does the name decide. For example, orders 2 and 2 fall
        // back to comparing names, while 1 against 3 returns a negative value.
        if (typeCompare == 0) {
            // String.compareTo is case-sensitive and throws NullPointerException if either name is
            // null. A credInfo whose order is Integer.MAX_VALUE ties with a row that has no
            // credInfo, and the two are then ordered by name.
            return this.userName.compareTo(o.getUserName());
        }
        return typeCompare;

    }
}
