/*
 * Contract for objects that write their fields to a data stream and read the same fields back in
 * the same order.
 */
package com.mibevia.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public interface DataMessage {

	public void read(DataInputStream dis) throws IOException, EOFException;

	public void write(DataOutputStream dos) throws IOException, EOFException;

}
