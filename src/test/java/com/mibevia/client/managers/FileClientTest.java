/*
 * Runs a file client against a loopback file server and checks browsing, deleting, searching and
 * refused requests. Before each test, one temporary folder becomes the share "docs" with
 * `sub/inner.txt` and `a.txt`, granting List and Delete. The other, holding `mine.txt`, is both
 * the share "secret", with no rights ticked, and the local side. The client connects as bob, and
 * from then on `listings` counts remote listings. A listing is a table model event whose last row
 * is `Integer.MAX_VALUE`, the value Swing uses when all data has changed.
 */
package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibevia.resource.NamedResource;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileClientTest {
	/**
	 * This is the remote path of the docs share's sub folder: the share name, the separator, then
	 * the folder.
	 */
	static final String SUB = "docs" + File.separator + "sub";
	@TempDir
	File share;
	@TempDir
	File local;
	ConnManager cm = Desk.fresh();
	FileResourceServerManager server;
	FileClientManager client;
	AtomicInteger listings;

	@BeforeEach
	void connect() throws IOException {
		new File(share, "sub").mkdir();
		Files.writeString(new File(share, "sub/inner.txt").toPath(), "inner");
		Files.writeString(new File(share, "a.txt").toPath(), "a");
		Files.writeString(new File(local, "mine.txt").toPath(), "mine");
		// User bob may list and delete in docs.
		server = Desk.fileServer(cm, "bob", "pw", "docs", share, "List", "Delete");
		// The secret share gets no rights, so it is used to provoke refusals.
		Desk.fileShare(server, "secret", local);
		// `fileSite` returns only after the share list has arrived twice.
		client = Desk.fileSite(cm, server.server.getPort(), "bob", "pw");
		// The counter is attached after connecting, so each test starts counting from zero.
		listings = Desk.listings(client);
	}

	@AfterEach
	void stop() {
		Desk.edt(() -> {
			server.handleDisconnect();
			cm.dispose();
		});
	}

	@Test
	void browsesRemoteFoldersAndTheLocalDiskWithDoubleClickParentAndPathBox() {
		// At the top, the rows are Parent Dir followed by the shares, in the order they were
		// added.
		assertEquals(List.of("Parent Dir", "docs", "secret"), names(client.remotemodel));
		// Each double-click brings two listings, because the path box asks again for the new path
		// it shows.
		remote(2, () -> doubleClick(client.remoteListing, "docs"));
		assertEquals(List.of("Parent Dir", "sub", "a.txt"), names(client.remotemodel));
		remote(2, () -> doubleClick(client.remoteListing, "sub"));
		assertEquals(List.of("Parent Dir", "inner.txt"), names(client.remotemodel));
		remote(2, () -> doubleClick(client.remoteListing, "Parent Dir"));
		assertEquals(List.of("Parent Dir", "sub", "a.txt"), names(client.remotemodel));
		// Choosing a path already in the box brings a single listing.
		remote(1, () -> client.remotePath.setSelectedItem(SUB));
		assertEquals(List.of("Parent Dir", "inner.txt"), names(client.remotemodel));
		// After root, docs, sub, docs and sub again, each path is listed once, the last one chosen
		// first and the root last.
		assertEquals(List.of(SUB, "docs", File.separator), client.listRemotePaths);

		openLocal(local);
		assertEquals(List.of("Parent Dir", "mine.txt"), names(client.localmodel));
		Desk.edt(() -> doubleClick(client.localListing, "Parent Dir"));
		// Parent Dir moves `curLocalPath` up to the temporary folder's parent.
		assertEquals(local.getParent(), client.curLocalPath);
		Desk.edt(() -> client.localPath.setSelectedItem(local.getPath()));
		assertEquals(List.of("Parent Dir", "mine.txt"), names(client.localmodel));
	}

	@Test
	void deletesARemoteFileAndFolderAndALocalFile() {
		remote(2, () -> doubleClick(client.remoteListing, "docs"));
		for (String name : List.of("a.txt", "sub")) {
			Desk.edt(() -> select(client.remoteListing, name));
			// The goal is taken before Delete is pressed, so the listing that follows each
			// deletion is the one awaited.
			int goal = listings.get() + 1;
			Desk.modal(item(client.remoteContextMenu, "Delete"), d -> Desk.button(d, "Yes").doClick());
			Desk.waitFor("the listing after deleting " + name, () -> listings.get() >= goal);
		}
		assertEquals(List.of("Parent Dir"), names(client.remotemodel));
		// The folder was removed together with its file, leaving the share folder empty on disk.
		assertEquals(0, share.list().length);

		openLocal(local);
		Desk.edt(() -> select(client.localListing, "mine.txt"));
		Desk.modal(item(client.localContextMenu, "Delete"), d -> Desk.button(d, "Yes").doClick());
		assertFalse(new File(local, "mine.txt").exists());
		assertEquals(List.of("Parent Dir"), names(client.localmodel));
	}

	/** Each batch, of results and of queued results, is told inserted at the rows it fills. */
	@Test
	void searchesTheShareAndAddsAResultToTheQueue() {
		FileServerTest.addSearch(server, share, "3");
		JDialog dialog = Desk.open((JButton) client.searchItem);
		List<List<Integer>> inserted = new ArrayList<>();
		// Only insert events are kept, as first and last row pairs; the results table and the
		// queue share the list.
		TableModelListener rows = e -> inserted.addAll(e.getType() == TableModelEvent.INSERT ? List.of(List.of(e.getFirstRow(), e.getLastRow())) : List.of());
		Desk.edt(() -> {
			Desk.all(dialog, JTable.class).get(0).getModel().addTableModelListener(rows);
			client.queueModel.addTableModelListener(rows);
			// The upper-case text still finds `inner.txt`, and the Movies type does not exclude
			// it.
			Desk.all(dialog, JTextField.class).get(0).setText("INNER");
			Desk.all(dialog, JComboBox.class).get(0).setSelectedItem("Movies");
			Desk.button(dialog, "Search").doClick();
		});
		JTable results = Desk.all(dialog, JTable.class).get(0);
		Desk.waitFor("a search result", () -> results.getRowCount() == 1);
		Desk.edt(() -> {
			results.setRowSelectionInterval(0, 0);
			item(results.getComponentPopupMenu(), "Add To Queue").doClick();
			dialog.setVisible(false);
		});
		NamedResource queued = Desk.edt(() -> client.queueModel.getObjectAtRow(0));
		assertEquals(List.of("inner.txt", SUB), List.of(queued.getName(), queued.getRemotePath()));
		// Trace: one result inserted at row 0 of the results, then one item inserted at row 0 of
		// the queue.
		assertEquals(List.of(List.of(0, 0), List.of(0, 0)), inserted);
	}

	@Test
	void aSearchThatCannotBeSentIsToldAndTheSpinnerGoes() {
		// The client is stopped first, so the search cannot be sent.
		Desk.edt(() -> ((JButton) client.stopItem).doClick());
		JDialog dialog = Desk.open((JButton) client.searchItem);
		// Pressing Search itself brings up the message dialog, which `open` returns.
		JDialog told = Desk.open(Desk.button(dialog, "Search"));
		String text = Desk.labels(told);
		Desk.edt(() -> Desk.button(told, "OK").doClick());
		assertTrue(text.contains("Problem Searching"), text);
		// Once the error is shown, the results pane is visible again in place of the spinner.
		assertTrue(Desk.edt(() -> Desk.all(dialog, JScrollPane.class).get(0).isVisible()), "the results, not the spinner");
		Desk.edt(() -> dialog.setVisible(false));
	}

	@Test
	void openingAShareWithoutListAndDeletingWithoutRightsAreToldAndTheConnectionStaysUsable() {
		// Opening secret needs List, which it lacks.
		Desk.edt(() -> doubleClick(client.remoteListing, "secret"));
		refused();
		Desk.edt(() -> select(client.remoteListing, "secret"));
		// Deleting the secret share is refused too.
		Desk.modal(item(client.remoteContextMenu, "Delete"), d -> Desk.button(d, "Yes").doClick());
		refused();
		// Docs still opens afterwards, showing that the refusals did not break the connection.
		remote(2, () -> doubleClick(client.remoteListing, "docs"));
		assertEquals(List.of("Parent Dir", "sub", "a.txt"), names(client.remotemodel));
	}

	static void refused() {
		// Any dialog that is showing counts, since no list of earlier dialogs is passed.
		JDialog told = Desk.dialog();
		String text = Desk.labels(told);
		Desk.edt(() -> Desk.button(told, "OK").doClick());
		assertTrue(text.contains("Not enough rights"), text);
	}

	/** Runs the action on the event thread and waits for this many more remote listings (the path box asks again for each new path). */
	void remote(int count, Runnable action) {
		// The goal is taken before the action runs, so listings that arrive quickly are not
		// missed.
		int goal = listings.get() + count;
		Desk.edt(action);
		Desk.waitFor(count + " remote listings", () -> listings.get() >= goal);
	}

	/** Opens the folder on the local side from the top, one double-click a folder. */
	void openLocal(File folder) {
		// A path iterates over its name elements without the root, so this works only if the local
		// listing starts where the first element is listed.
		Desk.edt(() -> folder.toPath().forEach(p -> doubleClick(client.localListing, p.toString())));
		assertEquals(folder.getPath(), client.curLocalPath);
	}

	static List<String> names(FileClientManager.FileTableCustModel m) {
		// The model's data is read directly, on the event thread.
		return Desk.edt(() -> m.data.stream().map(NamedResource::getName).collect(Collectors.toList()));
	}

	/**
	 * Returns the selected row, found by its shown name.
	 */
	static int select(JTable t, String name) {
		List<String> rows = names((FileClientManager.FileTableCustModel) t.getModel());
		t.setRowSelectionInterval(rows.indexOf(name), rows.indexOf(name));
		return rows.indexOf(name);
	}

	static void doubleClick(JTable t, String name) {
		// The click lands one pixel inside the named row's first cell, with a click count of 2, so
		// the table's own mouse listener handles it as a double-click.
		Rectangle cell = t.getCellRect(select(t, name), 0, true);
		t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 2, false, MouseEvent.BUTTON1));
	}

	static JMenuItem item(JPopupMenu menu, String text) {
		// Returns the first menu item whose text matches exactly, and throws if there is none.
		return Desk.edt(() -> Desk.all(menu, JMenuItem.class).stream().filter(i -> i.getText().equals(text)).findFirst().orElseThrow());
	}
}
