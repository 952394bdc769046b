/*
 * Drives a file server frame through its own widgets to check several behaviours: settings, users
 * and shares survive a restart and auto-start; adding a share selects it; the Searches card adds
 * and removes entries; Stop and Start drop and re-accept clients; and the Activity card shows,
 * kicks and bans a user. Each test begins with one desktop window holding one server, where bob
 * shares the temporary folder as docs with only the List right. The lists of windows and servers
 * grow when a test restarts, so the teardown reaches every frame. Swing work runs on the event
 * thread through Desk.edt, and any waiting polls through Desk.waitFor.
 */
package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibevia.entities.SearchInfoCache;
import com.mibevia.enums.FileOperations;
import com.mibevia.resource.SecuredFileResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServerTest {
	/**
	 * Static, so JUnit creates this folder once and every test in the class shares it.
	 */
	@TempDir
	static File share;
	/**
	 * Mutable, so the restart test can add the second window and the teardown disposes it as well.
	 */
	List<ConnManager> windows = new ArrayList<>(List.of(Desk.fresh()));
	List<FileResourceServerManager> servers = new ArrayList<>(List.of(Desk.fileServer(windows.get(0), "bob", "pw", "docs", share, "List")));
	FileResourceServerManager server = servers.get(0);
	/**
	 * Read once at construction, which is the port every test's client logs in to.
	 */
	int port = server.server.getPort();

	@AfterEach
	void stop() {
		Desk.edt(() -> {
			// Servers are disconnected before their windows are disposed.
			servers.forEach(FileResourceServerManager::handleDisconnect);
			windows.forEach(ConnManager::dispose);
		});
	}

	@Test
	void settingsUsersAndSharesAreAppliedAndTheNextStartRestoresAndAutoStartsThem() {
		// Desk.freePort supplies the port so the restored server has one to listen on.
		int newPort = Desk.freePort();
		Desk.edt(() -> {
			server.nameField.setText("Files");
			server.portField.setText(Integer.toString(newPort));
			server.startPortField.setText("5000");
			server.endPortField.setText("5009");
			server.maxUsersField.setText("3");
			server.timeoutField.setText("7");
			server.autoStartCbx.setSelected(true);
			server.applyCred.doClick();
			// Stops this server before the restart builds a second window from the applied
			// settings.
			server.handleDisconnect();
		});
		windows.add(Desk.restart());
		// The restored server is the first desktop manager of the restarted window.
		FileResourceServerManager again = (FileResourceServerManager) windows.get(1).desktopManagers.get(0);
		servers.add(again);
		SecuredFileResource res = (SecuredFileResource) again.server;
		assertEquals(List.of("Files", newPort, 5000, 5009, 3, 7), List.of(res.getName(), res.getPort(),
				res.getPortRangeStart(), res.getPortRangeEnd(), res.getMaxUsers(), res.getTimeout()));
		// The stored right is a bit mask where each operation sets the bit at its ordinal, so a
		// share granting only List holds 1 << List.ordinal().
		assertEquals(List.of(share.getPath(), 1 << FileOperations.List.ordinal()),
				List.of(res.findResource("docs", "bob").getLocation(), res.findResource("docs", "bob").getRight()));
		// serverWorker stays null until the auto-start runs, hence the null check before
		// isConnected.
		Desk.waitFor("the auto-started server", () -> again.serverWorker != null && again.serverWorker.isConnected);
		// A successful login on newPort shows the restored port is in use.
		Desk.fileSite(windows.get(1), newPort, "bob", "pw");
	}

	@Test
	void addShareSelectsTheNewShareSoItsRightsShow() {
		Desk.modal(server.addShare, d -> {
			Desk.all(d, JTextField.class).get(0).setText("music");
			Desk.all(d, JTextField.class).get(1).setText(share.getPath());
			Desk.button(d, "OK").doClick();
		});
		// docs is row 0, so the new share sits at row 1, and its List box is unchecked because a
		// new share carries no rights yet.
		assertEquals(List.of(1, false),
				Desk.edt(() -> List.of(server.resourceTable.getSelectedRow(), server.rightChks.get("List").isSelected())));
	}

	@Test
	void searchesCardAddsAndRemovesAnEntryOnTheShare() {
		addSearch(server, share, "2");
		List<SearchInfoCache> searches = server.server.findResource("docs", "bob").getSearches();
		SearchInfoCache entry = searches.get(0);
		// Choosing Movies stores media type 1, and the depth typed as "2" is stored as the number
		// 2.
		assertEquals(List.of(1, share.getPath(), "bob", "docs", 2),
				List.of(entry.getMediaType(), entry.getPath(), entry.getUsername(), entry.getShare(), entry.getDepth()));
		assertEquals(1, server.searchTable.getRowCount());
		// Checks the share combo box still holds exactly one JButton child, its arrow.
		assertEquals(1, Desk.all(server.shareSelect, JButton.class).size(), "the share box keeps its arrow");
		Desk.edt(() -> {
			server.searchTable.setRowSelectionInterval(0, 0);
			Desk.button(server.searchPanel, "Remove").doClick();
		});
		// searches is the share's own list fetched before Remove, so its size dropping to 0 shows
		// Remove changes the share in place.
		assertEquals(List.of(0, 0), List.of(searches.size(), server.searchTable.getRowCount()));
	}

	@Test
	void stopDropsTheClientsAndStartListensAgain() {
		FileClientManager client = Desk.fileSite(windows.get(0), port, "bob", "pw");
		Desk.edt(() -> ((JButton) server.stopItem).doClick());
		// Stop must disconnect the logged-in client, not just close the listener.
		Desk.waitFor("the client dropped", () -> !client.isConnected());
		assertFalse(server.isConnected());
		Desk.edt(() -> ((JButton) server.startItem).doClick());
		// A fresh login on the same port proves Start listens again.
		Desk.fileSite(windows.get(0), port, "bob", "pw");
	}

	@Test
	void activityShowsTheUserWhomKickDropsAndBanKeepsOut() {
		FileClientManager client = listedDocs();
		// Column 0 of the activity model holds the user name.
		assertEquals("bob", server.activityModel.getValueAt(0, 0));
		activity("Kick");
		Desk.waitFor("the client kicked", () -> !client.isConnected() && server.activityModel.getRowCount() == 0);

		FileClientManager again = Desk.fileSite(windows.get(0), port, "bob", "pw");
		activity("Ban");
		Desk.waitFor("the client banned", () -> !again.isConnected() && server.activityModel.getRowCount() == 0);
		assertEquals(1, server.bansModel.getRowCount());
		// Reconnecting after the ban must raise a refusal dialog instead of connecting.
		Desk.edt(() -> ((JButton) again.startItem).doClick());
		JDialog refusal = Desk.dialog();
		String text = Desk.labels(refusal);
		// The label text is read before OK is pressed, because pressing OK closes the dialog.
		Desk.edt(() -> Desk.button(refusal, "OK").doClick());
		assertTrue(text.contains("banned"), text);
		assertFalse(again.isConnected());
	}

	@Test
	void activityCardDrawsAUserWhoHasOnlyListedAShare() {
		listedDocs();
		List<Object> cells = Desk.edt(() -> {
			// Selecting Activity in the category list switches the visible card.
			server.categoryList.setSelectedValue("Activity", false);
			List<Object> row = new ArrayList<>();
			for (int col = 0; col < server.activityTable.getColumnCount(); col++) {
				// Each cell is run through its renderer, so a renderer that fails on a row with no
				// transfer yet throws here; column 5 holds the rate, which is 0B/s when no bytes
				// have moved.
				server.activityTable.prepareRenderer(server.activityTable.getCellRenderer(0, col), 0, col);
				row.add(server.activityTable.getValueAt(0, col));
			}
			return row;
		});
		assertTrue(server.activityPanel.isVisible(), "the Activity card is the one shown");
		assertEquals("0B/s", cells.get(5));
	}

	/** A file client of bob's that has listed the share docs, once the server's activity shows it. */
	FileClientManager listedDocs() {
		FileClientManager client = Desk.fileSite(windows.get(0), port, "bob", "pw");
		Desk.edt(() -> FileClientTest.doubleClick(client.remoteListing, "docs"));
		// Column 3 holds the path, and it reads docs once the server has seen the listing.
		Desk.waitFor("the path in the activity", () -> "docs".equals(server.activityModel.getValueAt(0, 3)));
		return client;
	}

	void activity(String action) {
		Desk.edt(() -> {
			// The context menu acts on the selected row, so row 0 is selected first.
			server.activityTable.setRowSelectionInterval(0, 0);
			FileClientTest.item(server.activityContextMenu, action).doClick();
		});
	}

	/** An entry on the Searches card: Movies in the folder of bob's share docs, to this depth. */
	static void addSearch(FileResourceServerManager sm, File folder, String depth) {
		Desk.edt(() -> {
			// In the Searches panel, the first text field takes the folder and the second takes
			// the depth.
			Desk.all(sm.searchPanel, JTextField.class).get(0).setText(folder.getPath());
			Desk.all(sm.searchPanel, JTextField.class).get(1).setText(depth);
			sm.searchUserSelect.setSelectedItem("bob");
			sm.shareSelect.setSelectedItem("docs");
			// The first combo box on the panel is the media type.
			Desk.all(sm.searchPanel, JComboBox.class).get(0).setSelectedItem("Movies");
			Desk.button(sm.searchPanel, "Add").doClick();
		});
	}
}
