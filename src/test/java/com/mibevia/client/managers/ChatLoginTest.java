/*
 * Starts a chat server, connects a client that logs in as Guest with a given password, and checks
 * the server panel's text and isConnected. JUnit makes a new instance per test, so each test gets
 * its own cm and server; after each test the server is disconnected and cm disposed.
 */
package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChatLoginTest {
	ConnManager cm = Desk.fresh();
	ChatUserServerManager server = Desk.chatServer(cm);

	@AfterEach
	void stop() {
		Desk.edt(() -> {
			server.handleDisconnect();
			cm.dispose();
		});
	}

	@Test
	void guestConnectsToAChatServerOnThisMachine() {
		ChatClientManager client = connect("Guest");
		Desk.waitFor("Connected!", () -> Desk.text(client.mainServerPanel).contains("Connected!"));
		assertTrue(client.isConnected);
	}

	@Test
	void aWrongPasswordIsRefusedWithItsFailureText() {
		ChatClientManager client = connect("wrong");
		Desk.waitFor("the refusal", () -> Desk.text(client.mainServerPanel).contains("Invalid Credentials"));
		assertFalse(client.isConnected);
	}

	ChatClientManager connect(String password) {
		// Guest is the login, the password is the one under test, alice is the nickname, and the
		// port is the one the server holds.
		ChatClientManager client = Desk.chatSite(cm, server.server.getPort(), "Guest", password, "alice");
		Desk.edt(() -> ((JButton) client.startItem).doClick());
		return client;
	}
}
