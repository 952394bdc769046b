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

/** The chat client's receiver against a loopback peer that chooses where its writes are cut. */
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

	static int users(ChatClientManager c) {
		ChatPanel lobby = Desk.tab(c, "lobby", ChatType.ROOM);
		return lobby == null ? 0 : lobby.userListing.getModel().getSize();
	}
}
