package com.mibevia.client.managers;

import checkip.CheckIpServer;
import com.mibevia.client.actions.AddChatServerAction;
import com.mibevia.client.actions.AddFileServerAction;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.enums.ChatType;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.LoginTypes;
import com.mibevia.enums.NavType;
import com.mibevia.resource.UserInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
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

	/** A chat client of this nickname, logged in as Guest with its Connect button; waits until connected. */
	static ChatClientManager chatClient(ConnManager cm, int port, String nick) {
		ChatClientManager ret = chatSite(cm, port, "Guest", "Guest", nick);
		edt(() -> ((javax.swing.JButton) ret.startItem).doClick());
		waitFor(nick + " connected", () -> ret.isConnected);
		return ret;
	}

	/** Joins the room as Guest, as search results and favourites do; waits for its tab and user titles. */
	static ChatPanel joinRoom(ChatClientManager c, String room) {
		edt(() -> c.sendRoomTabRequest(room, "Guest", "Guest", c.site));
		waitFor(room + " joined", () -> tab(c, room, ChatType.ROOM) != null
				&& !tab(c, room, ChatType.ROOM).getUserCredInfo().isEmpty());
		return tab(c, room, ChatType.ROOM);
	}

	/** The client's open room or direct tab of this name, or null. */
	static ChatPanel tab(ChatClientManager c, String name, ChatType type) {
		return edt(() -> {
			for (ChatTypePanel p : c.rooms)
				if (p instanceof ChatPanel && p.getName().equals(name) && p.getChatType() == type.ordinal())
					return (ChatPanel) p;
			return null;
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

	/**
	 * A file server added as the tree's Add does, on a free port and transfer port, with the user
	 * added on the Users card and a share on the folder with these rights (the card's boxes:
	 * "List", "Delete"...); Apply, then Start; waits until listening.
	 */
	static FileResourceServerManager fileServer(ConnManager cm, String user, String password, String share, File folder,
			String... rights) {
		String port = Integer.toString(freePort()), transferPort = Integer.toString(freePort());
		FileResourceServerManager sm = edt(() -> {
			new AddFileServerAction(cm).actionPerformed(null);
			FileResourceServerManager ret = (FileResourceServerManager) cm.desktopManagers.get(0);
			ret.portField.setText(port);
			ret.startPortField.setText(transferPort);
			ret.endPortField.setText(transferPort);
			ret.usernameField.setText(user);
			ret.passwordField.setText(password);
			ret.addCred.doClick();
			return ret;
		});
		fileShare(sm, share, folder, rights);
		edt(() -> ((JButton) sm.startItem).doClick());
		waitFor("the file server", () -> sm.serverWorker != null && sm.serverWorker.isConnected);
		return sm;
	}

	/** A share for the user selected on the Users card through Add Share and its dialog, then its rights and Apply. */
	static void fileShare(FileResourceServerManager sm, String share, File folder, String... rights) {
		modal(sm.addShare, d -> {
			all(d, JTextField.class).get(0).setText(share);
			all(d, JTextField.class).get(1).setText(folder.getPath());
			button(d, "OK").doClick();
		});
		edt(() -> {
			int row = sm.getPermissionRow(share);
			sm.resourceTable.setRowSelectionInterval(row, row);
			for (String right : rights)
				sm.rightChks.get(right).setSelected(true);
			sm.applyCred.doClick();
		});
	}

	/**
	 * A file site on this machine launched as the site manager does, then connected. Returns once
	 * the list of shares has come twice: the path box asks again for each new path it shows.
	 */
	static FileClientManager fileSite(ConnManager cm, int port, String user, String password) {
		SiteInfo site = new SiteInfo(new UserInfo(user, password, user, "", "", "", port, false), "Default", user, user,
				"127.0.0.1", port, false, false, true, LoginTypes.Normal, false);
		FileClientManager fcm = edt(() -> {
			cm.addClientSite(NavType.FILE_CLIENT, site);
			return cm.fileClients.get(cm.fileClients.size() - 1);
		});
		AtomicInteger listings = listings(fcm);
		edt(() -> ((JButton) fcm.startItem).doClick());
		waitFor("the list of shares, twice", () -> listings.get() >= 2);
		return fcm;
	}

	/** Counts the remote listings that the file client shows from now on. */
	static AtomicInteger listings(FileClientManager fcm) {
		AtomicInteger ret = new AtomicInteger();
		edt(() -> fcm.remotemodel.addTableModelListener(e -> ret.addAndGet(e.getLastRow() == Integer.MAX_VALUE ? 1 : 0)));
		return ret;
	}

	/** Presses a button whose action shows a modal dialog, answers it on the event thread, waits for it to close. */
	static void modal(AbstractButton button, Consumer<JDialog> answer) {
		JDialog dialog = open(button);
		edt(() -> answer.accept(dialog));
		waitFor("the dialog to close", () -> !dialog.isShowing());
	}

	/** Presses a button whose action shows a modal dialog, and returns the dialog once showing. */
	static JDialog open(AbstractButton button) {
		List<JDialog> before = edt(Desk::dialogs);
		SwingUtilities.invokeLater(button::doClick);
		return dialog(before);
	}

	/** Waits for a dialog that an action under way shows (from any thread) and returns it. */
	static JDialog dialog() {
		return dialog(new ArrayList<>());
	}

	private static JDialog dialog(List<JDialog> before) {
		AtomicReference<JDialog> ret = new AtomicReference<>();
		waitFor("a dialog", () -> {
			dialogs().stream().filter(d -> !before.contains(d)).forEach(ret::set);
			return ret.get() != null;
		});
		return ret.get();
	}

	private static List<JDialog> dialogs() {
		List<JDialog> ret = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				ret.add((JDialog) w);
		return ret;
	}

	/** All the text of the component's labels, as a JOptionPane shows its message. */
	static String labels(Component c) {
		return edt(() -> all(c, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining("\n")));
	}

	static JButton button(Component c, String text) {
		return all(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}
}
