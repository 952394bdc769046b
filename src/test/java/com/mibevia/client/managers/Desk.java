package com.mibevia.client.managers;

import checkip.CheckIpServer;
import com.mibevia.client.actions.AddChatServerAction;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.NavType;
import com.mibevia.resource.UserInfo;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: builds the main window as main does, in the tests' own working directory, and runs
 * code on the event thread.
 */
final class Desk {
	static {
		// The clients look up their public address through the stand-in of stubs/.
		try {
			System.setProperty("mibevia.checkip.url", "http://127.0.0.1:" + CheckIpServer.start(0).getAddress().getPort());
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private Desk() {
	}

	static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A chat server added as the tree's Add does, set to a free port with Apply, then started. */
	static ChatUserServerManager chatServer(ConnManager cm) {
		int port = freePort();
		ChatUserServerManager sm = edt(() -> {
			new AddChatServerAction(cm).actionPerformed(null);
			ChatUserServerManager ret = (ChatUserServerManager) cm.desktopManagers.get(0);
			ret.portField.setText(Integer.toString(port));
			ret.applyCred.doClick();
			((javax.swing.JButton) ret.startItem).doClick();
			return ret;
		});
		waitFor("the chat server", () -> sm.serverWorker != null && sm.serverWorker.isConnected);
		return sm;
	}

	/** A chat site on this machine launched as the site manager does; Connect is not pressed. */
	static ChatClientManager chatSite(ConnManager cm, int port, String user, String password, String nick) {
		SiteInfo site = new SiteInfo(new UserInfo(user, password, nick, "", "", "", port, false), "Default", nick, nick,
				"127.0.0.1", port, false, false, true, user, false);
		return edt(() -> {
			cm.addClientSite(NavType.CHAT_CLIENT, site);
			return cm.chatClients.get(cm.chatClients.size() - 1);
		});
	}

	static <T> List<T> all(Component c, Class<T> type) {
		List<T> ret = new ArrayList<>();
		if (type.isInstance(c))
			ret.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				ret.addAll(all(child, type));
		return ret;
	}

	/** All the text that the component's text fields and panes show. */
	static String text(Component c) {
		return edt(() -> {
			StringBuilder ret = new StringBuilder();
			for (JTextComponent t : all(c, JTextComponent.class))
				ret.append(t.getText()).append('\n');
			return ret.toString();
		});
	}

	/** A window over no saved state: the .dat files of earlier tests are removed first. */
	static ConnManager fresh() {
		for (File f : new File(".").listFiles((d, n) -> n.endsWith(".dat")))
			f.delete();
		return restart();
	}

	/** A window over whatever the earlier windows saved, as the next start of the program. */
	static ConnManager restart() {
		ConnManager.makeUserIconMap();
		return edt(ConnManager::new);
	}

	static <T> T edt(Callable<T> task) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return task.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		AtomicReference<T> ret = new AtomicReference<>();
		AtomicReference<Exception> err = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					ret.set(task.call());
				} catch (Exception e) {
					err.set(e);
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (err.get() != null)
			throw new AssertionError(err.get());
		return ret.get();
	}

	static void edt(Runnable task) {
		edt(() -> {
			task.run();
			return null;
		});
	}

	/** Polls the condition on the event thread for up to ten seconds. */
	static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!edt(cond::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
