/*
 * Client side of a connection: one worker reads messages from a single socket channel on the
 * SwingWorker background thread while an IdleRefreshThread sends keepalives on the same channel,
 * and both stop together on disconnect.
 */
package com.mibevia.workers;

import com.mibevia.entities.SiteInfo;
import com.mibevia.handlers.base.Handlers;
import com.mibevia.managers.AbstractManager;
import com.mibevia.resource.UserInfo;

import java.nio.channels.SocketChannel;

public abstract class AbstractClientWorker<V> extends AbstractReceiverWorker<V> {
    public SiteInfo site;
    IdleRefreshThread idleThread;
    Handlers handlers;
    Integer operation;

    public AbstractClientWorker(AbstractManager manager, SocketChannel client, SiteInfo site, Integer operation) {
        this.manager = manager;
        this.client = client;
        this.site = site;
        isServer = false;
        this.operation = operation;
    }

    @Override
    public void handleDisconnect(UserInfo user) {
    }

    @Override
    protected Integer doInBackground() throws UserException {

        // Started before runReceiver because that call keeps looping until the stream ends.
        idleThread = new IdleRefreshThread(client, operation, false);
        idleThread.start();

        runReceiver(null);
        return 0;
    }

    public void publishMsg(V strMessage) {
        publish(strMessage);
    }

    /**
     * The join can wait up to one keepalive sleep, because the thread checks its stop flag only
     * after waking.
     */
    public void stopIdleThread() {
        this.idleThread.stopThread();
        try {
            this.idleThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleDisconnect() {
        stopIdleThread();
    }
}
