/*
 * Describes how a credential name is shown: its title, icon name and sort position. It moves over
 * streams as a DataMessage. Items sort by order in ascending order through compareTo. read must
 * consume the fields in the same order write emits them: an int order followed by three
 * modified-UTF strings.
 */
package com.mibevia.resource;

import com.mibevia.messages.DataMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

public class UserCredInfoItem implements Serializable,Comparable<UserCredInfoItem>,DataMessage {
    int order;
    String credName;
    String title;
    String iconName;

    /**
     * Lets an empty item be created before read fills in its fields.
     */
    public UserCredInfoItem() {
    }

    public UserCredInfoItem(String credName,String title, String iconName, int order) {
        this.credName = credName;
        this.title = title;
        this.iconName = iconName;
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCredName() {
        return credName;
    }

    public void setCredName(String credName) {
        this.credName = credName;
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    @Override
    public int compareTo(UserCredInfoItem o) {
        // Integer.compare avoids the overflow that subtracting extreme order values could cause.
        return Integer.compare(order, o.order);
    }

    @Override
    public String toString() {
        return credName;
    }

    @Override
    public void read(DataInputStream dis) throws IOException, EOFException {
        order = dis.readInt();
        credName = dis.readUTF();
        title = dis.readUTF();
        iconName = dis.readUTF();
    }

    /**
     * DataOutputStream.writeUTF throws NullPointerException on a null string, so all three strings
     * must be set before writing.
     */
    @Override
    public void write(DataOutputStream dos) throws IOException, EOFException {
        dos.writeInt(order);
        dos.writeUTF(credName);
        dos.writeUTF(title);
        dos.writeUTF(iconName);
    }
    
    
}
