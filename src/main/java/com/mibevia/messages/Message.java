/*
 * Base of every message here: an operation code as a 4-byte int, then a UTF target. Subclasses
 * call super.read and super.write first, so each encoded message starts with the operation code
 * that Messages peeks at.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class Message implements DataMessage {

	private Integer operation;
	private String target;

	public Message() {
	}

	public Message(Integer op, String target) {
		this.operation = op;
		this.target = target;
	}

	/**
	 * Copy constructor to create shallow copy.
	 */
	public Message(Message msg) {
		// Copies the two references only, so the copy shares the same target string.
		this.operation = msg.operation;
		this.target = msg.target;
	}

	// DataMessage
	public void read(DataInputStream dis) throws IOException, EOFException {
		operation = dis.readInt();
		target = dis.readUTF();
	}

	public void write(DataOutputStream dos) throws IOException, EOFException {
		// Unboxes the operation, so an instance from the no-argument constructor must have its
		// operation set or read before it is written.
		dos.writeInt(operation);
		dos.writeUTF(target);
	}

	// Accessors
	public Integer getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

}
