package com.mibevia.client.managers;

import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ChatType;
import com.mibevia.enums.ChatUserType;
import com.mibevia.messages.UserListItemWithJoinType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The receivers against loopback peers: a chat client's peer that chooses where its writes are cut,
 * and a chat server with a connection that never logs in, and its Stop.
 */
class ChatRoomsReceiverTest {
	ConnManager cm = Desk.fresh();

	@AfterEach
	void stop() {
		Desk.edt(cm::dispose);
	}

	/**
	 * One read holds two whole messages and the first two bytes of a third (inside its operation
	 * code); the rest follows once the two are handled. All three reach the room.
	 */
	@Test
	void aReadWithTwoMessagesAndPartOfAThirdThenTheRest() throws Exception {
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ChatClientManager alice = Desk.chatSite(cm, peer.getLocalPort(), "Guest", "Guest", "alice");
			Desk.edt(() -> ((JButton) alice.startItem).doClick());
			try (Socket s = peer.accept()) {
				OutputStream out = s.getOutputStream();
				out.write(new byte[4]); // login accepted
				Desk.waitFor("alice connected", () -> alice.isConnected);

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bytes);
				int cut = 0;
				for (String nick : new String[] { "alice", "bob", "carol" }) {
					cut = bytes.size() + 2;
					new UserListItemWithJoinType(ChatOperations.InRoom.ordinal(), "lobby", nick, ChatUserType.REGULAR,
							"Guest", false).write(dos);
				}
				byte[] all = bytes.toByteArray();
				out.write(all, 0, cut);
				out.flush();
				Desk.waitFor("the first two", () -> users(alice) == 2);
				out.write(all, cut, all.length - cut);
				out.flush();
				Desk.waitFor("the third", () -> users(alice) == 3);
			}
		}
	}

	/** A user who leaves while another connection has not logged in yet is let go. */
	@Test
	void aUserLeavesWhileAConnectionHasNotLoggedIn() throws Exception {
		ChatUserServerManager server = Desk.chatServer(cm);
		int port = server.server.getPort();
		try (Socket idle = new Socket("127.0.0.1", port)) {
			ChatClientManager bob = Desk.chatClient(cm, port, "bob");
			Desk.edt(() -> ((JButton) bob.stopItem).doClick());
			Desk.waitFor("bob let go", () -> server.server.getUserInfos().isEmpty());
		} finally {
			Desk.edt(server::handleDisconnect);
		}
	}

	/** Stop ends the server's select loop, which marks its worker disconnected. */
	@Test
	void stopEndsTheServersSelectLoop() {
		ChatUserServerManager server = Desk.chatServer(cm);
		var worker = server.serverWorker;
		Desk.edt(() -> ((JButton) server.stopItem).doClick());
		Desk.waitFor("the select loop to end", () -> !worker.isConnected);
	}

	static int users(ChatClientManager c) {
		ChatPanel lobby = Desk.tab(c, "lobby", ChatType.ROOM);
		return lobby == null ? 0 : lobby.userListing.getModel().getSize();
	}
}
