/*
 * Registry that maps operation codes to message classes and builds instances through their public
 * no-argument constructors. newMessage with a stream peeks at the 4-byte code, rewinds, creates
 * the registered type and lets that message read its whole encoding, code included. Each code must
 * be registered before a message with it arrives. For an unregistered code, get returns null and
 * the reflective call throws a NullPointerException.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class Messages {

	public Map<Integer, Class<? extends Message>> messageTypes = new HashMap<Integer, Class<? extends Message>>();

	@SuppressWarnings("unchecked")
	public <S extends Message> S newMessage(Integer op) throws IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, SecurityException {
		try {
			// getConstructor() finds only public constructors, so each registered class needs a
			// public no-argument one.
			return (S) messageTypes.get(op).getConstructor().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Reached when the class cannot be instantiated or its constructor cannot be accessed; the
		// stack trace is printed and null is returned.
		return null;
	}

	public <S extends Message> S newMessage(DataInputStream dis) throws IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, SecurityException, IOException,
			EOFException {

		Integer op = 0;
		// Peek at the operation code, then rewind so the message reads it itself
		dis.mark(4);
		try {
			op = dis.readInt();
			dis.reset();
		} catch (EOFException e) {
			// Part of the operation code only: the caller waits for more bytes.
			throw e;
		} catch (IOException e) {
			throw e;
		}

		S msg = newMessage(op);
		msg.read(dis);
		return msg;
	}

	/**
	 * Registering an existing code replaces the earlier class for that code.
	 */
	public void registerMessage(Integer op, Class<? extends Message> msgType) {
		messageTypes.put(op, msgType);
	}
}
