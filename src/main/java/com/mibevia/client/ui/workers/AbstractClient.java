/*
 * Base for client workers that decode incoming messages by op code and pass each one to publish.
 * register pairs every op code with a message class and a handler class in two separate
 * registries.
 */
package com.mibevia.client.ui.workers;

import com.mibevia.client.handlers.client.base.ClientHandler;
import com.mibevia.entities.SiteInfo;
import com.mibevia.handlers.base.Handlers;
import com.mibevia.managers.AbstractManager;
import com.mibevia.messages.Message;
import com.mibevia.messages.Messages;
import com.mibevia.workers.AbstractClientWorker;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.SocketChannel;

public abstract class AbstractClient<V extends Message, C extends ClientHandler> extends AbstractClientWorker<V> {

public Messages messages = new Messages();
public Handlers handlers = new Handlers();

public AbstractClient(AbstractManager manager, SocketChannel client,
		SiteInfo site, Integer noOp) {
	super(manager, client, site, noOp);
}

public <V extends Message> void register(Integer op, Class<V> message, Class<? extends ClientHandler> handler) {
	messages.registerMessage(op, message);
	handlers.registerHandler(op, handler, false);
}

public <M extends Message> void handleMessage(V message) {
	publish(message);
}

@Override
public void readMessage(DataInputStream dis) throws IOException, EOFException {
	try {
		// messages builds the concrete message type from the stream, so the op code must have been
		// registered first.
		V msg = this.messages.newMessage(dis);
		this.handleMessage(msg);
	} catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
		e.printStackTrace();
	}
}
}
