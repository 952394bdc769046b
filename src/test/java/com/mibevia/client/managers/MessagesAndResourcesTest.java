/*
 * Tests five separate pieces: the Messages reader that builds a registered Message from a stream,
 * port handout by SecuredFileResource, FilePath splitting, repeat shares in
 * FileResourceServerManager through the Desk helpers, a serialization round trip of
 * SecuredResource, and the IPGetter fallback. Each test builds its own objects, and the two that
 * touch shared state (a running manager, a system property) undo it in a finally block.
 */
package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.mibevia.messages.Message;
import com.mibevia.messages.Messages;
import com.mibevia.resource.SecuredFileResource;
import com.mibevia.resource.SecuredResource;
import com.mibevia.utils.file.FilePath;
import com.mibevia.utils.net.IPGetter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PushbackInputStream;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The message reader, the resources, file paths and the address lookup. */
class MessagesAndResourcesTest {

	/** The peek at the operation code rewinds; a rewind that fails is an error, not a misread message. */
	@Test
	void aMessageReadsItsOperationCodeAgainAfterThePeek() throws Exception {
		Messages messages = new Messages();
		// Maps operation code 7 to Message, so newMessage can choose the class from the leading
		// code of the bytes written below.
		messages.registerMessage(7, Message.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new Message(7, "lobby").write(new DataOutputStream(bytes));
		// a buffer of one byte refills during the four-byte peek
		Message read = messages.newMessage(new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray()), 1)));
		assertEquals(List.of(7, "lobby"), List.of(read.getOperation(), read.getTarget()));
		// PushbackInputStream supports no mark, so the reset after the peek throws; the test wants
		// that raised as an IOException of its own, not taken for end of stream.
		IOException e = assertThrows(IOException.class, () -> messages.newMessage(new DataInputStream(
				new PushbackInputStream(new ByteArrayInputStream(bytes.toByteArray())))));
		assertFalse(e instanceof EOFException, e.toString());
	}

	@Test
	void aTransferPortIsRefusedOnceEveryPortOfTheRangeIsTaken() {
		// The port range here runs from 5000 to 5001, two ports, so the third request has none
		// left.
		SecuredFileResource files = new SecuredFileResource("files", "", 0, 5000, 5001, 1, 1);
		assertEquals(List.of(5000, 5001), List.of(files.getUsePort(), files.getUsePort()));
		// The preemptive timeout turns a third call that keeps searching for a free port into a
		// failure after ten seconds instead of a hung suite.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IllegalArgumentException.class, files::getUsePort));
	}

	@Test
	void pathsSplitOnEverySeparatorAndKeepTheirSpaces() {
		// No trimming happens: the leading space of " sub" and the inner space of "a b" survive
		// the split.
		assertEquals(List.of("docs", " sub", "a b"), FilePath.getPathArray("docs/ sub/a b"));
	}

	/** A second share of a user through Add Share keeps one entry for the user. */
	@Test
	void aSecondShareOfAUserKeepsOneEntryForTheUser(@TempDir File folder) {
		ConnManager cm = Desk.fresh();
		FileResourceServerManager sm = Desk.fileServer(cm, "bob", "pw", "docs", folder, "List");
		try {
			// Shares the same folder again for the same user under a second name.
			Desk.fileShare(sm, "more", folder);
			assertEquals(1, sm.server.getServerResources().size());
		} finally {
			// Teardown runs in finally, so the manager disconnects and the connection manager is
			// disposed even when the assertion fails.
			Desk.edt(() -> {
				sm.handleDisconnect();
				cm.dispose();
			});
		}
	}

	/** A server saved and read back, as the next start reads it, answers with no users online. */
	@Test
	void aSavedAndReadServerAnswersNicknameAndConnectionCountQueries() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new SecuredResource("chat", "", 0));
		}
		// The queries run on the deserialized copy, as a later start would read it, not on the
		// object that was written.
		SecuredResource read = (SecuredResource) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertFalse(read.nickNameExists("alice"));
		assertEquals(0, read.getUserInfoConnCount("127.0.0.1"));
	}

	@Test
	void theAddressLookupGivesAnEmptyAddressWhenTheServiceCannotBeReached() {
		// A free port has no listener, so the lookup's connection fails.
		int closed = Desk.freePort();
		// The previous value is kept so the finally block can put it back for later tests.
		String url = System.getProperty("mibevia.checkip.url");
		System.setProperty("mibevia.checkip.url", "http://127.0.0.1:" + closed);
		try {
			assertEquals("", IPGetter.getRemoteIpAddress());
		} finally {
			System.setProperty("mibevia.checkip.url", url);
		}
	}
}
