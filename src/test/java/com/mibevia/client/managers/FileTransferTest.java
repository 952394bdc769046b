package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTransferTest {
	@TempDir
	File share;
	@TempDir
	File local;
	ConnManager cm = Desk.fresh();
	FileResourceServerManager server;
	FileClientManager client;
	AtomicInteger listings;

	@BeforeEach
	void connect() {
		server = Desk.fileServer(cm, "bob", "pw", "docs", share, "List", "Download", "Upload", "Create Dir", "Append");
		client = Desk.fileSite(cm, server.server.getPort(), "bob", "pw");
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
	void downloadsAFileAndAFolderThroughTheQueueAndTheActivityShowsIt() {
		byte[] big = write(share, "big.bin", 300_000, 1), a = write(share, "dir/a.bin", 200_000, 2),
				b = write(share, "dir/in/b.bin", 150_000, 3);
		AtomicInteger progress = new AtomicInteger();
		Desk.edt(() -> server.activityModel.addTableModelListener(e -> progress.addAndGet(e.getFirstRow() == 0 && e.getColumn() == 4 ? 1 : 0)));
		open();
		queue(client.remoteListing, client.remoteContextMenu, "big.bin", "dir");
		assertEquals(2, client.queueModel.getRowCount());
		Desk.edt(() -> client.startTransferItem.doClick());
		same(big, local, "big.bin");
		same(a, local, "dir/a.bin");
		same(b, local, "dir/in/b.bin");
		Desk.waitFor("the queue to empty", () -> client.queueModel.getRowCount() == 0);
		assertTrue(progress.get() >= 3, "bob's progress in the server's Activity follows each file");
	}

	@Test
	void uploadsAFileAndAFolderCreatingTheRemoteFolder() {
		byte[] up = write(local, "up.bin", 300_000, 4), c = write(local, "updir/c.bin", 250_000, 5),
				d = write(local, "updir/deeper/d.bin", 100_000, 6);
		open();
		queue(client.localListing, client.localContextMenu, "up.bin", "updir");
		Desk.edt(() -> client.processQueue.doClick());
		same(up, share, "up.bin");
		same(c, share, "updir/c.bin");
		same(d, share, "updir/deeper/d.bin");
		Desk.waitFor("the queue to empty", () -> client.queueModel.getRowCount() == 0);
		assertTrue(server.serverWorker.isConnected);
	}

	/**
	 * The download stops mid-way: the server holds only the first part of the file listed, so the
	 * client waits for the rest until Stop; the whole file is back for Go. The upload finds the
	 * first part of its file on the server.
	 */
	@Test
	void stopThenGoResumesADownloadFromTheLocalLengthAndAnAppendingUploadFromTheRemoteLength() {
		byte[] down = write(share, "down.bin", 400_000, 7), up = write(local, "up.bin", 300_000, 8);
		write(share, "up.bin", up, 120_000);
		open();
		queue(client.remoteListing, client.remoteContextMenu, "down.bin");
		queue(client.localListing, client.localContextMenu, "up.bin");
		write(share, "down.bin", down, 150_000);
		Desk.edt(() -> client.startTransferItem.doClick());
		Desk.waitFor("the first part", () -> new File(local, "down.bin").length() == 150_000);
		AtomicInteger refreshed = new AtomicInteger();
		Desk.edt(() -> {
			client.localmodel.addTableModelListener(e -> refreshed.incrementAndGet());
			client.stopTransferItem.doClick();
		});
		Desk.waitFor("the stopped transfer to end (the local listing is refreshed)", () -> refreshed.get() > 0);
		write(share, "down.bin", down, down.length);
		Desk.edt(() -> client.startTransferItem.doClick());
		same(down, local, "down.bin");
		same(up, share, "up.bin");
	}

	@Test
	void itemsQueuedAfterTheQueueEmptiedWaitForGoAndTransfer() {
		byte[] first = write(share, "first.bin", 200_000, 9), second = write(share, "second.bin", 250_000, 10);
		open();
		queue(client.remoteListing, client.remoteContextMenu, "first.bin");
		Desk.edt(() -> client.startTransferItem.doClick());
		same(first, local, "first.bin");
		Desk.waitFor("Go enabled again", () -> client.startTransferItem.isEnabled() && !client.stopTransferItem.isEnabled());
		queue(client.remoteListing, client.remoteContextMenu, "second.bin");
		remote(2, () -> FileClientTest.doubleClick(client.remoteListing, "Parent Dir"));
		remote(2, () -> FileClientTest.doubleClick(client.remoteListing, "docs"));
		assertTrue(Desk.edt(() -> client.queueModel.getRowCount() == 1 && !new File(local, "second.bin").exists()));
		Desk.edt(() -> client.startTransferItem.doClick());
		same(second, local, "second.bin");
		assertTrue(server.serverWorker.isConnected);
	}

	/** The queue's rows are inserted at its end, so the row selected before stays the one Remove from Queue removes. */
	@Test
	void removeFromQueueRemovesTheRowSelectedBeforeMoreWasQueued() {
		write(share, "a.bin", 1000, 14);
		write(share, "b.bin", 1000, 15);
		open();
		queue(client.remoteListing, client.remoteContextMenu, "a.bin");
		Desk.edt(() -> client.queueTable.setRowSelectionInterval(0, 0));
		queue(client.remoteListing, client.remoteContextMenu, "b.bin");
		Desk.edt(() -> FileClientTest.item(client.queueContextMenu, "Remove from Queue").doClick());
		assertEquals(List.of("b.bin"), Desk.edt(() -> client.queueModel.data.stream().map(r -> r.getName()).collect(Collectors.toList())));
	}

	/** A folder of the file's name is in the way of the download. */
	@Test
	void aDownloadThatCannotWriteItsFileIsToldAndStaysQueued() {
		write(share, "a.bin", 100_000, 12);
		open();
		queue(client.remoteListing, client.remoteContextMenu, "a.bin");
		new File(local, "a.bin").mkdir();
		Desk.edt(() -> client.startTransferItem.doClick());
		failed("a.bin");
	}

	@Test
	void anUploadWhoseFileIsGoneIsToldAndStaysQueued() {
		write(local, "up.bin", 100_000, 13);
		open();
		queue(client.localListing, client.localContextMenu, "up.bin");
		new File(local, "up.bin").delete();
		Desk.edt(() -> client.startTransferItem.doClick());
		failed("up.bin");
	}

	/** The transfer's failure is told, and its item stays at the head of the queue for Go. */
	void failed(String name) {
		JDialog told = Desk.dialog();
		String text = Desk.labels(told);
		Desk.edt(() -> Desk.button(told, "OK").doClick());
		assertTrue(text.contains("Transfer failed: " + name), text);
		assertTrue(Desk.edt(() -> client.queueModel.getRowCount() == 1 && client.startTransferItem.isEnabled()));
	}

	/**
	 * Parent Dir, queued with a file, is neither a folder nor a file: it is dropped and the file
	 * comes. The wait is bounded and the stop flag raised after it, as a queue loop that spins holds
	 * the event thread.
	 */
	@Test
	void theParentDirRowQueuedWithAFileIsDroppedAndTheFileComes() {
		byte[] a = write(share, "a.bin", 100_000, 11);
		open();
		queue(client.remoteListing, client.remoteContextMenu, "Parent Dir", "a.bin");
		Desk.edt(() -> client.startTransferItem.doClick());
		try {
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> same(a, local, "a.bin"));
		} finally {
			client.stopTransfer.setValue(true);
		}
	}

	/** Opens the share docs on the remote side and the local folder on the local side. */
	void open() {
		remote(2, () -> FileClientTest.doubleClick(client.remoteListing, "docs"));
		Desk.edt(() -> local.toPath().forEach(p -> FileClientTest.doubleClick(client.localListing, p.toString())));
	}

	void remote(int count, Runnable action) {
		int goal = listings.get() + count;
		Desk.edt(action);
		Desk.waitFor(count + " remote listings", () -> listings.get() >= goal);
	}

	/** Selects the rows of these names and adds them to the queue with the listing's context menu. */
	static void queue(JTable table, JPopupMenu menu, String... names) {
		Desk.edt(() -> {
			table.clearSelection();
			for (String name : names) {
				int row = FileClientTest.names((FileClientManager.FileTableCustModel) table.getModel()).indexOf(name);
				table.addRowSelectionInterval(row, row);
			}
			FileClientTest.item(menu, "Add to queue").doClick();
		});
	}

	/** Waits for the file to hold these bytes, whole. */
	static void same(byte[] expected, File folder, String name) {
		File f = new File(folder, name);
		Desk.waitFor(name + " whole", () -> f.length() == expected.length && Arrays.equals(expected, read(f)));
		assertArrayEquals(expected, read(f));
	}

	/** Writes a file of this many pseudo-random bytes (its folders made first) and returns them. */
	static byte[] write(File folder, String name, int size, long seed) {
		byte[] bytes = new byte[size];
		new Random(seed).nextBytes(bytes);
		write(folder, name, bytes, size);
		return bytes;
	}

	/** Writes the first length bytes. */
	static void write(File folder, String name, byte[] bytes, int length) {
		try {
			File f = new File(folder, name);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), Arrays.copyOf(bytes, length));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
