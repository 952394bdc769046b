/*
 * Base for workers that read framed messages from a socket channel. runReceiver collects raw
 * chunks, joins them into one array and hands a data stream over it to the subclass's readMessage
 * until a message is cut short. Bytes of fully parsed messages are dropped from the pending
 * chunks, so a partial message is parsed again from its start once more data arrives. Subclasses
 * decide what a message means, and isServer, set by the subclass constructor, chooses between the
 * per-user and the plain disconnect callbacks.
 */
package com.mibevia.workers;

import com.mibevia.consts.NetworkConsts;
import com.mibevia.managers.AbstractManager;
import com.mibevia.messages.Message;
import com.mibevia.resource.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingWorker;

public abstract class AbstractReceiverWorker<T> extends SwingWorker<Integer, T> {

    public SocketChannel client;
    public boolean isConnected = false;
    public Selector selector;
    public SelectionKey key;
    public ByteBuffer buffer;
 
    public AbstractManager manager;
    UserInfo curUser;
    protected boolean isServer;

    public abstract <T extends Message> void readMessage(DataInputStream dis) throws IOException, EOFException;
    public abstract void handleDisconnect(UserInfo user);

    /**
     * Returns when the peer ends the stream, after closing the channel on an I/O error, or, for a
     * server, as soon as everything read so far has been parsed.
     */
    public void runReceiver(UserInfo user) throws UserException {

        int bytesread = 0;
        buffer = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);
        boolean isComplete = false;
        boolean readingHead = true;
        List<byte[]> buffers = new ArrayList<byte[]>();

        try {
            while ((bytesread = client.read(buffer)) != -1) {
                if (bytesread > 0) {
                    buffer.flip();
                    buffers.add(Arrays.copyOf(buffer.array(), buffer.limit()));

                    byte[] outputBuffer = convertToOne(buffers);

                    ByteArrayInputStream bais = new ByteArrayInputStream(outputBuffer);
                    DataInputStream dis = new DataInputStream(bais);
                    int done = 0;
                    while (true) {
                        try {
                            // An EOFException means the remaining bytes do not hold a whole
                            // message; the pending chunks still begin at that message, so it is
                            // tried again after the next read.
                            readMessage(dis);
                        } catch (EOFException ex) {
                            break;
                        }

                        if (bais.available() == 0) {
                            isComplete = true;
                            break;
                        }
                        // drop the bytes consumed since the previous message from the pending chunks
                        int remaining = outputBuffer.length - bais.available() - done;
                        done += remaining;
                        // Example: chunks of 10 and 6 bytes with 12 consumed drop the first chunk,
                        // leave 2 to skip, and keep the last 4 bytes of the second chunk.
                        while (buffers.size() > 0) {
                            if (remaining - buffers.get(0).length < 0) {
                                buffers.set(0, Arrays.copyOfRange(buffers.get(0), remaining, buffers.get(0).length));
                                break;
                            } else {
                                remaining -= buffers.get(0).length;
                                buffers.remove(0);
                            }
                        }
                    }

                    // Once every byte has been parsed, nothing is carried over to the next read.
                    if (isComplete) {
                        isComplete = false;
                        buffers.clear();
                        bais.reset();
                        dis.reset();
                        // A server returns here so that its caller can serve other channels.
                        if (isServer) {
                            break;
                        }
                    }
                    buffer.clear();
                    buffer.put(new byte[NetworkConsts.BUFFER_SIZE]);
                    buffer.clear();
                }
            }
            // At end of stream a client reports to its manager, while a server reports the
            // affected user.
            if (bytesread == -1 && !isServer) {
                manager.handleDisconnect();
            } else if (bytesread == -1) {
                handleDisconnect(user);
            }
        } catch (IOException e) {
            if (isServer) {
                handleDisconnect(user);
            } else {
                handleDisconnect();
            }
            try {
                client.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public abstract void handleDisconnect();

    /**
     * offset stays 0, so each chunk is appended whole in list order; an empty list yields an empty
     * array.
     */
    public byte[] convertToOne(List<byte[]> src) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int offset = 0;
        for (byte[] buff : src) {
            output.write(buff, offset, buff.length - offset);
        }

        return output.toByteArray();
    }

}
