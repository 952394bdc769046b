/*
 * Drives loopback chat clients against one chat server through their real Swing controls and
 * checks what each side then shows. Each test gets a fresh window, a chat server started on a free
 * port and that port, built in field order, so `port` can only be read once `server` has started.
 * Every step that touches Swing runs on the event thread through `Desk.edt`. Anything that crosses
 * the network is awaited with `Desk.waitFor`, which polls a condition for up to ten seconds. The
 * static helpers find components by type and by label instead of by field.
 */
package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibevia.client.ui.dialogs.ChatFavoritesDialog;
import com.mibevia.client.ui.dialogs.ChatRoomSearchDialog;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.enums.ChatType;
import com.mibevia.messages.UserListItem;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rooms, messages, direct chat, search, favourites and the chat server frame, on loopback. */
class ChatRoomsTest {
	/**
	 * `Desk.fresh` deletes the saved `.dat` files first, so no favourites or servers carry over
	 * from earlier tests.
	 */
	ConnManager cm = Desk.fresh();
	ChatUserServerManager server = Desk.chatServer(cm);
	int port = server.server.getPort();

	@AfterEach
	void stop() {
		// All of the clean-up runs as one event-thread task, in this order: favourites dialogs,
		// then the server, then the window.
		Desk.edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ChatFavoritesDialog)
					w.dispose();
			server.handleDisconnect();
			cm.dispose();
		});
	}

	@Test
	void serverFrameAppliesStartsStopsAndListsUsersAndRooms() throws IOException {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice");
		Desk.joinRoom(alice, "lobby");
		// The Activity table is read as user name in column 1 and room in column 4, on its first
		// and only row.
		Desk.waitFor("alice in lobby in the Activity table", () -> server.activityTable.getRowCount() == 1
				&& "alice".equals(server.activityTable.getValueAt(0, 1)) && "lobby".equals(server.activityTable.getValueAt(0, 4)));
		// The Rooms table's first row holds the room name in column 0 and its user count in column
		// 1, which is 1 for alice alone.
		assertEquals("lobby", Desk.edt(() -> server.roomsTable.getValueAt(0, 0)));
		assertEquals(1, Desk.edt(() -> server.roomsTable.getValueAt(0, 1)));

		// Apply stores the name and the auto-start box before Stop, so the frame's title already
		// reads "Hall" afterwards.
		Desk.edt(() -> {
			server.nameField.setText("Hall");
			server.autoStartCbx.setSelected(true);
			server.applyCred.doClick();
			((JButton) server.stopItem).doClick();
		});
		assertEquals("Hall", server.getTitle());
		Desk.waitFor("alice dropped", () -> !alice.isConnected);
		// A refused connection on the old port shows that Stop closed the listening socket and not
		// just the clients.
		assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
		// Start again on the same port; bob connecting proves the server listens once more.
		Desk.edt(() -> ((JButton) server.startItem).doClick());
		Desk.chatClient(cm, port, "bob");

		// Auto-start: the next start of the program listens again under the applied name and port.
		Desk.edt(() -> {
			// The window is disposed before `Desk.restart`, which builds a new window over
			// whatever the earlier windows saved.
			server.handleDisconnect();
			cm.dispose();
		});
		// Both fields are reassigned so that the `@AfterEach` step stops and disposes the new
		// window and its server, not the old ones.
		cm = Desk.restart();
		// If several chat server managers were present, the last one found would win.
		for (Object m : cm.desktopManagers)
			if (m instanceof ChatUserServerManager)
				server = (ChatUserServerManager) m;
		Desk.waitFor("the auto-started server", () -> server.serverWorker != null && server.serverWorker.isConnected);
		assertEquals("Hall", server.getTitle());
		assertEquals(port, server.server.getPort());
	}

	@Test
	void aNewRoomMakesTheJoinerOwnerAndLaterJoinersAreAnnounced() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob");
		ChatPanel aliceLobby = Desk.joinRoom(alice, "lobby");
		// The `users` helper renders a title row as its title plus a colon, so the first joiner of
		// a new room is listed under "Owner:".
		assertEquals(List.of("Owner:", "alice"), users(aliceLobby));
		ChatPanel bobLobby = Desk.joinRoom(bob, "lobby");
		// A later joiner sees the existing owner and is listed under the "Guest:" title.
		assertEquals(List.of("Owner:", "alice", "Guest:", "bob"), users(bobLobby));
		Desk.waitFor("the join notice", () -> Desk.text(aliceLobby).contains("bob has joined the room."));
	}

	@Test
	void roomMessagesReachEveryMemberTheSenderIncluded() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob");
		ChatPanel aliceLobby = Desk.joinRoom(alice, "lobby"), bobLobby = Desk.joinRoom(bob, "lobby");
		say(bobLobby, "hi all");
		// Each lambda captures its own `p`, so both the sender's tab and the other member's tab
		// must show the line.
		for (ChatPanel p : List.of(aliceLobby, bobLobby))
			Desk.waitFor("the room message", () -> Desk.text(p).contains("bob : hi all"));
	}

	@Test
	void doubleClickingAUserOpensADirectChatOnBothSides() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob");
		ChatPanel aliceLobby = Desk.joinRoom(alice, "lobby");
		Desk.joinRoom(bob, "lobby");
		Desk.waitFor("bob listed", () -> users(aliceLobby).contains("bob"));
		Desk.edt(() -> {
			// The index from `users` matches the list model, because `users` lists every element,
			// title rows included.
			aliceLobby.userListing.setSelectedIndex(users(aliceLobby).indexOf("bob"));
			doubleClick(aliceLobby.userListing);
		});
		// Alice's direct tab opens on her side first, so she can type into it before bob has any
		// tab.
		Desk.waitFor("alice's direct tab", () -> Desk.tab(alice, "bob", ChatType.DIRECT) != null);
		say(Desk.tab(alice, "bob", ChatType.DIRECT), "psst");
		Desk.waitFor("bob's direct tab", () -> Desk.tab(bob, "alice", ChatType.DIRECT) != null);
		Desk.waitFor("the message at bob", () -> Desk.text(Desk.tab(bob, "alice", ChatType.DIRECT)).contains("alice : psst"));
		// The sender's own direct tab also shows the message, in the same "name : text" form.
		Desk.waitFor("the message at alice", () -> Desk.text(Desk.tab(alice, "bob", ChatType.DIRECT)).contains("alice : psst"));
	}

	@Test
	void searchingRoomsByNameTopicAndUsersThenJoiningFromTheResults() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob");
		Desk.joinRoom(alice, "lobby");
		Desk.joinRoom(bob, "lobby");
		Desk.joinRoom(alice, "garden");
		ChatRoomSearchDialog dlg = bob.getChatroomSearchDlg();
		// The arguments are text, topic box, and minimum and maximum user counts. The name text
		// "lob" keeps only lobby.
		assertEquals(List.of("lobby"), search(dlg, "lob", false, "0", "1000"));
		// With the topic box ticked, the text "Default" matches both rooms, listed in the order
		// they were made.
		assertEquals(List.of("lobby", "garden"), search(dlg, "Default", true, "0", "1000"));
		// A minimum of 2 keeps lobby, which has alice and bob, and drops garden, which has only
		// alice.
		assertEquals(List.of("lobby"), search(dlg, "", false, "2", "1000"));
		// A maximum of 1 keeps only garden, with its single user.
		assertEquals(List.of("garden"), search(dlg, "", false, "0", "1"));

		Desk.edt(() -> {
			// The first table in the dialog is the results table, which now holds the garden row
			// from the last search.
			JTable results = Desk.all(dlg, JTable.class).get(0);
			results.setRowSelectionInterval(0, 0);
			doubleClick(results);
		});
		Desk.waitFor("bob in the garden", () -> Desk.tab(bob, "garden", ChatType.ROOM) != null);
	}

	@Test
	void favouritesAreAddedRemovedAppliedJoinedAndAutoJoinedOnConnect() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice");
		// The click is posted, not awaited, and the dialog is then found by polling the open
		// windows.
		SwingUtilities.invokeLater(() -> alice.favoritesBtn.doClick());
		Desk.waitFor("the favourites dialog", () -> favourites() != null);
		ChatFavoritesDialog dlg = favourites();
		JTable table = Desk.edt(() -> Desk.all(dlg, JTable.class).get(0));
		// Trace: add lobby, add garden, remove row 0 (lobby), select the remaining row, rename it
		// to hall with its first check box ticked, then Apply and Join.
		Desk.edt(() -> {
			List<JTextField> fields = Desk.all(dlg, JTextField.class);
			fields.get(0).setText("lobby");
			button(dlg, "Add").doClick();
			fields.get(0).setText("garden");
			button(dlg, "Add").doClick();
			table.setRowSelectionInterval(0, 0);
			button(dlg, "Remove").doClick();
			table.setRowSelectionInterval(0, 0);
			fields.get(0).setText("hall");
			Desk.all(dlg, JCheckBox.class).get(0).setSelected(true);
			button(dlg, "Apply").doClick();
			button(dlg, "Join").doClick();
		});
		// Of the two rooms added, one was removed and the other renamed, which leaves a single
		// favourite.
		assertEquals(1, cm.getFavoriteRooms().size());
		assertEquals("hall", Desk.edt(() -> table.getValueAt(0, 0)));
		assertTrue(cm.getFavoriteRooms().get(0).isAutoJoin());
		Desk.waitFor("alice in the hall", () -> Desk.tab(alice, "hall", ChatType.ROOM) != null);
		Desk.edt(dlg::dispose);

		// Favourites belong to the window, not to one client, so a client connected later
		// auto-joins the hall.
		ChatClientManager bob = Desk.chatClient(cm, port, "bob");
		Desk.waitFor("bob auto-joined to the hall", () -> Desk.tab(bob, "hall", ChatType.ROOM) != null);
	}

	@Test
	void exitingARoomAndDisconnectingAreSeenByTheMembers() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob"),
				carol = Desk.chatClient(cm, port, "carol");
		ChatPanel aliceLobby = Desk.joinRoom(alice, "lobby");
		Desk.joinRoom(bob, "lobby");
		Desk.joinRoom(bob, "garden");
		Desk.joinRoom(carol, "lobby");
		Desk.waitFor("carol in the lobby", () -> users(aliceLobby).contains("carol"));
		// The list is copy-on-write because it is filled by a model listener and read by `waitFor`
		// tasks.
		List<Integer> redrawn = new CopyOnWriteArrayList<>();
		// Only update events for row 0, the lobby, are kept, and each event's column number is
		// recorded.
		server.roomsModel.addTableModelListener(e -> {
			if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == 0)
				redrawn.add(e.getColumn());
		});

		// Closing carol's lobby tab is how she exits the room.
		Desk.edt(() -> Desk.tab(carol, "lobby", ChatType.ROOM).doDefaultCloseAction());
		Desk.waitFor("carol's exit", () -> Desk.text(aliceLobby).contains("carol has left the room."));
		Desk.waitFor("the lobby tab closed", () -> Desk.tab(carol, "lobby", ChatType.ROOM) == null);
		assertFalse(users(aliceLobby).contains("carol"));
		// The lobby's count drops from 3 to 2 once carol has left.
		assertEquals(2, Desk.edt(() -> server.roomsTable.getValueAt(0, 1)));
		// The Rooms table is told to redraw its User Count column.
		Desk.waitFor("the user count redrawn", () -> redrawn.contains(1));

		// Stop disconnects bob entirely; the lobby members see it as bob leaving the room.
		Desk.edt(() -> ((JButton) bob.stopItem).doClick());
		Desk.waitFor("bob's exit", () -> Desk.text(aliceLobby).contains("bob has left the room."));
		// After disconnecting, only bob's main server panel is left among his tabs; the lobby and
		// garden tabs are gone.
		assertEquals(List.of(bob.mainServerPanel), Desk.edt(() -> new ArrayList<>(bob.rooms)));
	}

	/** A connection that has connected but not logged in does not stop the server serving the others. */
	@Test
	void theServerKeepsServingWhileAConnectionHasNotLoggedIn() throws IOException {
		// The idle socket connects but never logs in, and it stays open for the whole test through
		// try-with-resources.
		try (Socket idle = new Socket("127.0.0.1", port)) {
			ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob");
			ChatPanel aliceLobby = Desk.joinRoom(alice, "lobby");
			ChatPanel bobLobby = Desk.joinRoom(bob, "lobby");
			say(aliceLobby, "still here");
			for (ChatPanel p : List.of(aliceLobby, bobLobby))
				Desk.waitFor("the room message", () -> Desk.text(p).contains("alice : still here"));
		}
	}

	/**
	 * Each call reads the list model on the event thread.
	 */
	static List<String> users(ChatPanel p) {
		return Desk.edt(() -> {
			List<String> ret = new ArrayList<>();
			for (int i = 0; i < p.userListing.getModel().getSize(); i++) {
				UserListItem u = p.userListing.getModel().getElementAt(i);
				ret.add(u.isTitle() ? u.getCredInfo().getTitle() + ":" : u.getUserName());
			}
			return ret;
		});
	}

	/** Types the text into the tab's input and presses Send. */
	static void say(ChatPanel p, String text) {
		// Only editable text panes get the text; panes that are not editable are left as they are.
		Desk.edt(() -> {
			for (JTextPane t : Desk.all(p, JTextPane.class))
				if (t.isEditable())
					t.setText(text);
			button(p, "Send").doClick();
		});
	}

	/** Fills the search form, presses Search and returns the room names of the reply. */
	static List<String> search(ChatRoomSearchDialog dlg, String text, boolean topic, String min, String max) {
		// The results table is the dialog's first table.
		JTable results = Desk.edt(() -> Desk.all(dlg, JTable.class).get(0));
		// Each call makes a new list and listener, so only events after this call's Search can end
		// the wait. Listeners from earlier calls stay on the model.
		List<TableModelEvent> replies = new CopyOnWriteArrayList<>();
		Desk.edt(() -> {
			results.getModel().addTableModelListener(replies::add);
			Desk.all(dlg, JTextField.class).get(0).setText(text);
			Desk.all(dlg, JCheckBox.class).get(0).setSelected(topic);
			// The first combo box is the minimum user count and the second is the maximum; items
			// are set by their string value.
			Desk.all(dlg, JComboBox.class).get(0).setSelectedItem(min);
			Desk.all(dlg, JComboBox.class).get(1).setSelectedItem(max);
			button(dlg, "Search").doClick();
		});
		// Any table model event counts as the reply, because the listener was added before Search
		// was pressed.
		Desk.waitFor("the search reply", () -> !replies.isEmpty());
		return Desk.edt(() -> {
			List<String> ret = new ArrayList<>();
			for (int i = 0; i < results.getRowCount(); i++)
				ret.add((String) results.getValueAt(i, 0));
			return ret;
		});
	}

	/**
	 * Returns the first button whose text matches exactly, searching the whole component tree.
	 */
	static JButton button(Component in, String text) {
		for (JButton b : Desk.all(in, JButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no " + text + " button");
	}

	static void doubleClick(Component c) {
		// A click count of 2 at (5, 5) with the left button is sent straight to the component, so
		// its own listeners see a double-click.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
	}

	/**
	 * Returns null until a favourites dialog is actually showing; a hidden one is ignored.
	 */
	static ChatFavoritesDialog favourites() {
		for (Window w : Window.getWindows())
			if (w instanceof ChatFavoritesDialog && w.isShowing())
				return (ChatFavoritesDialog) w;
		return null;
	}
}
