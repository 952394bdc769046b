/*
 * Keepalive sender: after each KEEPALIVE_TIMEOUT sleep it writes one encoded noop Message for its
 * operation code to the channel, until another thread calls stopThread.
 */
package com.mibevia.workers;

import com.mibevia.consts.NetworkConsts;
import com.mibevia.messages.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class IdleRefreshThread extends Thread {

    /**
     * volatile so that a stopThread call from another thread is seen by the loop.
     */
    volatile boolean stop;
    SocketChannel client;
    Integer operation;

    public IdleRefreshThread(SocketChannel client, Integer operation, boolean stop) {
        this.client = client;
        this.stop = stop;
        this.operation = operation;
    }

    @Override
    public void run() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            new Message(this.operation, "noop").write(dos);
        } catch (EOFException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The message is encoded once, and the same bytes are resent on every round.
        ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());

        while (!stop) {
            try {
                sleep(NetworkConsts.KEEPALIVE_TIMEOUT);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Checked again after the sleep so that nothing is written once a stop was requested
            // during it.
            if (!stop) {
                try {

                    // While the channel is null or unconnected the round is skipped rather than
                    // retried, and a failed write is only logged.
                    if (client != null && client.isConnected()) {
                        buffer.rewind();
                        client.write(buffer);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopThread() {
        this.stop = true;
    }
}
