/*
 * Extends UserInfoMsg with a numeric code, a display name and a user name, read from and written
 * to data streams after the parent's own fields.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class RoomActionItem extends UserInfoMsg {
	Integer code = 0;
	String displayName = "";
	String user = "";

	public RoomActionItem() {
	}

	public RoomActionItem(int type, Integer code, String displayName, String user) {
		super(type);
		this.code = code;
		this.displayName = displayName;
		this.user = user;
	}

	// DataMessage
	@Override
	public void read(DataInputStream dis) throws EOFException, IOException {
		// Must read in the same order write emits: the parent's fields, a 4-byte int, then two
		// modified UTF-8 strings.
		super.read(dis);
		code = dis.readInt();
		displayName = dis.readUTF();
		user = dis.readUTF();
	}

	@Override
	public void write(DataOutputStream dos) throws EOFException, IOException {
		super.write(dos);
		// writeInt unboxes code, so a null code throws here; writeUTF takes at most 65535 encoded
		// bytes per string.
		dos.writeInt(code);
		dos.writeUTF(displayName);
		dos.writeUTF(user);
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	// Accessors
	public Integer getCode() {
		return code;
	}

	public String getUser() {
		return user;
	}
}
