/*
 * Tests the main window through its navigation tree, menu bar buttons, site manager and internal
 * frames, the way a user works them. show sets the shared field cm, and row, click, launch and
 * popupOf all read it, so each test calls show or restart before using them. The component lookups
 * walk the Swing hierarchy depth-first. Text fields are reached through the label that names them.
 * Dialogs are opened with invokeLater and polled for until they show, because a modal dialog
 * blocks the thread that opens it. Teardown disposes every AWT window, including any dialog a test
 * left open.
 */
package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.NavType;
import com.mibevia.managers.AbstractManager;
import com.mibevia.resource.UserInfo;

/** The main window's jobs, driven through its tree, buttons and frames. */
class MainWindowTest {
	ConnManager cm;

	@AfterEach
	void close() {
		Desk.edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	ConnManager show(ConnManager c) {
		Desk.edt(() -> c.setVisible(true));
		// Layout has not happened until the desktop has a width, and the tiling test needs real
		// sizes.
		Desk.waitFor("the desktop laid out", () -> c.desktop.getWidth() > 0);
		return cm = c;
	}

	int row(String group, String entry) {
		return Desk.edt(() -> {
			for (int i = 0; i < cm.navTree.getRowCount(); i++) {
				Object[] p = cm.navTree.getPathForRow(i).getPath();
				// A path of length 3 is root, group and entry, so group nodes and the root never
				// match; the index returned is among the rows now visible.
				if (p.length == 3 && p[1].toString().equals(group) && p[2].toString().equals(entry))
					return i;
			}
			throw new AssertionError(entry + " not under " + group);
		});
	}

	/** Presses, releases and clicks on the row as the mouse does (count 2 follows a count 1). */
	void click(String group, String entry, boolean right, int count) {
		int row = row(group, entry);
		Desk.edt(() -> {
			Rectangle r = cm.navTree.getRowBounds(row);
			// A right click marks only the press as the popup trigger and reports button 3,
			// matching how the mouse delivers it.
			int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
			// For a double click, the triple with click count 1 comes before the triple with count
			// 2.
			for (int n = 1; n <= count; n++)
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					cm.navTree.dispatchEvent(new MouseEvent(cm.navTree, id, System.currentTimeMillis(), mask,
							r.x + 5, r.y + r.height / 2, n, right && id == MouseEvent.MOUSE_PRESSED, right ? 3 : 1));
		});
	}

	/**
	 * Children are searched in component order and each child's subtree before its later siblings,
	 * so the first match in that order wins, and null means none was found.
	 */
	static <T extends Component> T find(Container in, Class<T> type, Predicate<T> cond) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && cond.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, cond);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static AbstractButton button(Container in, String text) {
		// Also matches the tooltip, so buttons can be found by their tooltip when they have no
		// matching text.
		return find(in, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
	}

	static JTextComponent field(Container in, String label) {
		// Throws NullPointerException when no label has this exact text, trailing colon and space
		// included.
		return (JTextComponent) find(in, JLabel.class, l -> label.equals(l.getText())).getLabelFor();
	}

	/** Runs the action, which opens a modal dialog, and returns the dialog once it shows. */
	static JDialog modal(Runnable action, String title) {
		// Showing a modal dialog blocks its caller until the dialog closes, so the action is
		// queued and not run through Desk.edt, which would wait for it.
		SwingUtilities.invokeLater(action);
		Desk.waitFor(title, () -> dialog(title) != null);
		return Desk.edt(() -> dialog(title));
	}

	static JDialog dialog(String title) {
		// Only dialogs on screen count, so a disposed dialog with the same title is skipped.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	/** Presses the answer in the option pane that the action raises. */
	static void answer(Runnable action, String choice) {
		JDialog pane = modal(action, "Lilypad Desktop Chat");
		Desk.edt(() -> button(pane, choice).doClick());
	}

	/** A site launched as the site manager launches it. */
	ChatClientManager launch(String name) {
		SiteInfo site = new SiteInfo(new UserInfo("Guest", "Guest", "me", "", "", "", 1, false), "G", name, "me",
				"127.0.0.1", 1, false, false, true, "Guest", false);
		Desk.edt(() -> {
			SiteInfo group = cm.chatSiteGroups.getGroupByName("G");
			(group == null ? cm.chatSiteGroups.createGroup("G") : group).getSites().add(site);
			cm.addClientSite(NavType.CHAT_CLIENT, site);
		});
		// addClientSite appends the new client, so it is the last entry.
		return cm.chatClients.get(cm.chatClients.size() - 1);
	}

	/** The popup the last right click showed for the frame. */
	JPopupMenu popupOf(AbstractManager frame) {
		List<ConnManager.StatusItems> items = cm.connStatuses.get(frame);
		// Two status entries are expected for the frame, and the popup is the parent of the second
		// entry's start item.
		assertEquals(2, items.size(), "one popup shown for the entry clicked");
		return (JPopupMenu) items.get(1).start.getParent();
	}

	static List<String> texts(Container menu) {
		List<String> ret = new ArrayList<>();
		for (Component c : menu.getComponents())
			ret.add(((JMenuItem) c).getText());
		return ret;
	}

	@ParameterizedTest
	@ValueSource(strings = { "Chat Client", "File Client" })
	void siteManagerAddsEditsLaunchesAndRemovesASite(String group) {
		show(Desk.fresh());
		// A double click on the group's Add entry opens that group's site manager.
		click(group, "Add", false, 2);
		Container sm = Desk.edt(() -> group.startsWith("Chat") ? cm.chatSiteMan : cm.fileSiteMan);
		assertTrue(Desk.edt(sm::isShowing));
		SiteInfo root = group.startsWith("Chat") ? cm.chatSiteGroups : cm.fileSiteGroups;
		List<? extends AbstractManager> clients = group.startsWith("Chat") ? cm.chatClients : cm.fileClients;
		Desk.edt(() -> {
			field(sm, "Group: ").setText("Work");
			field(sm, "Name: ").setText("One");
			field(sm, "Host: ").setText("127.0.0.1");
			field(sm, "Port: ").setText("4000");
			button(sm, "Add").doClick();
		});
		SiteInfo site = root.getGroupByName("Work").getSites().get(0);
		assertEquals("One", site.getName());

		Desk.edt(() -> {
			JTree tree = find(sm, JTree.class, t -> true);
			tree.setSelectionRow(0);
			tree.setSelectionRow(1);
			field(sm, "Name: ").setText("Two");
			field(sm, "Port: ").setText("4001");
			button(sm, "Apply").doClick();
			button(sm, "Launch").doClick();
		});
		assertEquals("Two", site.getName());
		assertEquals(4001, site.getPort());
		Desk.edt(() -> field(sm, "Port: ").setText(""));
		// With an empty port, Apply fails on the event thread, and the failure reaches the test as
		// an AssertionError.
		assertThrows(AssertionError.class, () -> Desk.edt(() -> button(sm, "Apply").doClick()));
		assertEquals(List.of(site), root.getGroupByName("Work").getSites(), "a bad port keeps the site");
		assertEquals(1, clients.size());
		assertEquals(site.getName(), clients.get(0).getObjName());
		// row throws unless the renamed site now appears under the group in the tree.
		row(group, "Two");

		// Remove asks for confirmation in an option pane, and Yes confirms.
		answer(() -> button(sm, "Remove").doClick(), "Yes");
		Desk.waitFor("the client frame closed", clients::isEmpty);
		assertTrue(root.getSites().isEmpty());
		// After removal the tree is back to eight visible rows.
		assertEquals(8, Desk.edt(cm.navTree::getRowCount));
	}

	@Test
	void treeClickBringsFrameToFrontAndRightClickOffersServerActions() {
		show(Desk.fresh());
		ChatClientManager a = launch("A");
		ChatClientManager b = launch("B");
		click("Chat Client", "A", false, 1);
		// A lower z-order index lies nearer the front, so after the click A is in front of B.
		assertTrue(Desk.edt(() -> cm.desktop.getComponentZOrder(a) < cm.desktop.getComponentZOrder(b)));

		click("Chat Server", "Add", false, 2);
		AbstractManager server = cm.desktopManagers.get(0);
		click("Chat Server", "Site Name", true, 1);
		// Server entries offer Start, Stop and Remove, while client entries offer Connect,
		// Disconnect and Remove.
		assertEquals(List.of("Start", "Stop", "Remove"), texts(popupOf(server)));
	}

	@Test
	void rightClickActsOnTheEntryUnderThePointer() {
		show(Desk.fresh());
		ChatClientManager a = launch("A");
		ChatClientManager b = launch("B");
		click("Chat Client", "A", false, 1);
		// A is selected but B is right-clicked, so the popup and its Remove must act on B.
		click("Chat Client", "B", true, 1);
		JPopupMenu menu = popupOf(b);
		assertEquals(List.of("Connect", "Disconnect", "Remove"), texts(menu));
		Desk.edt(() -> button(menu, "Remove").doClick());
		assertEquals(List.of(a), cm.chatClients);
		assertTrue(Desk.edt(() -> a.isVisible() && !b.isVisible()));
	}

	@Test
	void tilingButtonsLayTheFramesOut() { // five frames: those past a full grid go over the same tiles again
		show(Desk.fresh());
		for (String n : new String[] { "A", "B", "C", "D", "E" })
			launch(n);
		int w = cm.desktop.getWidth(), h = cm.desktop.getHeight();
		Object[][] layouts = { { "Single Tile", 1, 1 }, { "Tile Horizontally", 2, 1 }, { "Tile Vertically", 1, 2 },
				{ "Tile Quad", 2, 2 } };
		for (Object[] l : layouts) {
			int rows = (Integer) l[1], cols = (Integer) l[2];
			Desk.edt(() -> button(cm.menubar, (String) l[0]).doClick());
			for (int i = 0; i < 5; i++)
				assertEquals(new Rectangle(i % cols * (w / cols), i % (rows * cols) / cols * (h / rows), w / cols, h / rows),
						cm.desktopManagers.get(i).getBounds(), l[0] + " frame " + i);
		}
	}

	@Test
	void closingAsksAndNoKeepsTheWindow() {
		show(Desk.fresh());
		// Closing the window raises the option pane, and No must leave the window displayable.
		answer(() -> cm.dispatchEvent(new WindowEvent(cm, WindowEvent.WINDOW_CLOSING)), "No");
		Desk.waitFor("the option pane gone", () -> dialog("Lilypad Desktop Chat") == null);
		assertTrue(Desk.edt(cm::isDisplayable));
	}

	@Test
	void fileServerFrameComesToTheFront() {
		show(Desk.fresh());
		click("File Server", "Add", false, 2);
		click("Chat Server", "Add", false, 2);
		// The chat server was added after the file server and sits at index 0, so the file server
		// is at index 1 until its entry is clicked.
		AbstractManager fs = cm.desktopManagers.get(1);
		click("File Server", "Site Name", false, 1);
		// Clicking the entry moves the file server both to the head of desktopManagers and to the
		// front of the z-order.
		assertEquals(fs, cm.desktopManagers.get(0));
		assertTrue(Desk.edt(() -> cm.desktop.getComponentZOrder(fs) < cm.desktop.getComponentZOrder(cm.desktopManagers.get(1))));
	}

	@Test
	void savedStateComesBackAtTheNextStart() { // the chat server carries its Guest login
		show(Desk.fresh());
		ChatClientManager ccm = launch("Site");
		ChatClientManager closed = launch("Closed");
		// A client closed before the restart must not come back, so only Site is expected.
		Desk.edt(() -> closed.doDefaultCloseAction());
		click("File Server", "Add", false, 2);
		click("Chat Server", "Add", false, 2);
		ChatUserServerManager chat = (ChatUserServerManager) cm.desktopManagers.get(0);
		Desk.edt(() -> {
			chat.portField.setText(Integer.toString(Desk.freePort()));
			// Only this chat server has auto-start, so after the restart it alone should be
			// connected.
			chat.autoStartCbx.setSelected(true);
			chat.applyCred.doClick();
		});
		JDialog favs = modal(() -> button(ccm, "Favorites").doClick(), "Favorite Rooms");
		Desk.edt(() -> {
			field(favs, "Room Name: ").setText("Lobby");
			button(favs, "Add").doClick();
			favs.dispose();
			// Desk.restart then builds a new window from the state that was saved.
			cm.dispose();
		});

		cm = Desk.restart();
		assertEquals(List.of("Site"), names(cm.chatClients));
		assertEquals("Lobby", cm.favoriteRooms.get(0).getRoomname());
		List<AbstractManager> servers = new ArrayList<>(cm.desktopManagers);
		servers.removeAll(cm.chatClients);
		assertEquals(List.of("Site Name", "Site Name"), names(servers));
		// The two restored servers may come back in either order, so the chat server is picked by
		// its type.
		ChatUserServerManager started = (ChatUserServerManager) servers.get(servers.get(0) instanceof ChatUserServerManager ? 0 : 1);
		Desk.waitFor("the auto-start chat server", () -> started.serverWorker.isConnected);
		servers.remove(started);
		assertFalse(servers.get(0).isConnected(), "only the auto-start server starts");
		// The auto-started server is stopped on the event thread before teardown disposes the
		// windows.
		Desk.edt(started::handleDisconnect);
	}

	static List<String> names(List<? extends AbstractManager> l) {
		List<String> ret = new ArrayList<>();
		l.forEach(m -> ret.add(m.getObjName()));
		return ret;
	}
}
