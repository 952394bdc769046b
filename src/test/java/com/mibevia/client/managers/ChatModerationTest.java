package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.chat.ChatClientKickHandler;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ChatType;
import com.mibevia.messages.Message;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.messages.UserMessage;
import com.mibevia.resource.SecuredResource;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Kick and Ban from a room's user list, and the chat server frame's users, bans, activity and rooms. */
class ChatModerationTest {
	ConnManager cm = Desk.fresh();
	ChatUserServerManager server = Desk.chatServer(cm);
	int port = server.server.getPort();

	ChatModerationTest() {
		// Popups show only over a window on screen.
		Desk.edt(() -> cm.setVisible(true));
	}

	@AfterEach
	void stop() {
		Desk.edt(() -> {
			server.handleDisconnect();
			cm.dispose();
		});
	}

	@Test
	void kickAndBanFromTheRoomsUserList() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob");
		// Every client here comes from 127.0.0.1: the server takes alice as seen from another
		// machine, so that banning bob's address leaves her in the room.
		Desk.edt(() -> server.server.getUserInfoByName("alice").setUsedIpaddress("10.1.2.3"));
		ChatPanel aliceLobby = Desk.joinRoom(alice, "lobby"), bobLobby = Desk.joinRoom(bob, "lobby");
		Desk.waitFor("bob listed", () -> ChatRoomsTest.users(aliceLobby).contains("bob"));
		assertEquals(List.of(), popup(bobLobby, "alice"));
		assertEquals(List.of("Kick", "Ban"), popup(aliceLobby, "bob"));
		choose(aliceLobby, "Kick");
		Desk.waitFor("bob's tab closed", () -> Desk.tab(bob, "lobby", ChatType.ROOM) == null);
		Desk.waitFor("bob told", () -> Desk.text(bob.mainServerPanel).contains("You have been kicked from: lobby"));
		Desk.waitFor("alice told", () -> Desk.text(aliceLobby).contains("bob has been kicked from the room."));

		bobLobby = Desk.joinRoom(bob, "lobby");
		Desk.waitFor("bob listed", () -> ChatRoomsTest.users(aliceLobby).contains("bob"));
		popup(aliceLobby, "bob");
		choose(aliceLobby, "Ban");
		Desk.waitFor("bob's tab closed", () -> Desk.tab(bob, "lobby", ChatType.ROOM) == null);
		Desk.waitFor("bob told", () -> Desk.text(bob.mainServerPanel).contains("You have been banned from: lobby"));
		Desk.waitFor("alice told", () -> Desk.text(aliceLobby).contains("bob has been banned from the room."));
		assertEquals(List.of("Owner:", "alice"), ChatRoomsTest.users(aliceLobby));
		Desk.edt(() -> bob.sendRoomTabRequest("lobby", "Guest", "Guest", bob.site));
		Desk.waitFor("bob refused", () -> Desk.text(bob.mainServerPanel).contains("Server: Youre banned"));
		assertEquals(null, Desk.tab(bob, "lobby", ChatType.ROOM));
	}

	@Test
	void serverFrameUsersAndBans() {
		Desk.edt(() -> {
			server.usernameField.setText("mod");
			server.passwordField.setText("first");
			server.addCred.doClick();
			server.passwordField.setText("pw");
			server.rightChks.get("Join Room").setSelected(true);
			server.applyCred.doClick();
		});
		ChatClientManager mod = start("mod", "pw", "mod");
		Desk.waitFor("mod connected", () -> mod.isConnected);
		Desk.joinRoom(mod, "lobby");
		Desk.modal(server.removeCred, d -> Desk.button(d, "Yes").doClick());
		assertEquals(null, server.server.getCredByName("mod"));
		refused("mod", "pw", "Invalid Credentials");

		Desk.edt(() -> {
			server.ipAddrText.setText("10.9.9.9");
			server.reasonText.setText("spam");
			server.addBan.doClick();
		});
		ChatClientManager bob = Desk.chatClient(cm, port, "bob");
		Desk.edt(() -> {
			server.bansTable.setRowSelectionInterval(0, 0);
			server.ipAddrText.setText("127.0.0.1");
			server.applyBan.doClick();
		});
		Desk.waitFor("bob and mod dropped", () -> !bob.isConnected && !mod.isConnected);
		refused("Guest", "Guest", "Cannot login because you're banned.");
		Desk.edt(() -> {
			server.bansTable.setRowSelectionInterval(0, 0);
			server.removeBan.doClick();
		});
		assertEquals(0, server.server.getBansList().size());
		Desk.chatClient(cm, port, "carol");
	}

	@Test
	void serverFrameKicksFromActivityAndRemovesRooms() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob");
		ChatPanel aliceLobby = Desk.joinRoom(alice, "lobby");
		Desk.joinRoom(bob, "lobby");
		Desk.edt(() -> {
			server.activityTable.setRowSelectionInterval(1, 1);
			item(server.activityTable.getComponentPopupMenu(), "Kick").doClick();
		});
		Desk.waitFor("bob dropped", () -> !bob.isConnected);
		Desk.waitFor("bob's exit", () -> Desk.text(aliceLobby).contains("bob has left the room."));
		assertEquals(1, server.activityTable.getRowCount());
		Desk.edt(() -> {
			server.roomsTable.setRowSelectionInterval(0, 0);
			item(server.roomsTable.getComponentPopupMenu(), "Remove Room").doClick();
		});
		Desk.waitFor("alice's tab closed", () -> Desk.tab(alice, "lobby", ChatType.ROOM) == null);
		Desk.waitFor("alice told", () -> Desk.text(alice.mainServerPanel).contains("This room has been closed by server: lobby"));
		assertEquals(0, server.roomsTable.getRowCount());
		assertEquals(null, server.server.getSrvrResourceByName("lobby"));
	}

	/** Remove Room sends each member the Kick that names it. */
	@Test
	void removingARoomSendsEachMemberItsOwnKick() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob");
		Desk.joinRoom(alice, "lobby");
		Desk.joinRoom(bob, "lobby");
		Desk.edt(() -> bob.worker.register(ChatOperations.Kick.ordinal(), UserCodeMessage.class, KickSeen.class));
		Desk.edt(() -> {
			server.roomsTable.setRowSelectionInterval(0, 0);
			item(server.roomsTable.getComponentPopupMenu(), "Remove Room").doClick();
		});
		Desk.waitFor("bob's own Kick", () -> KickSeen.names.contains("bob"));
	}

	/** Records the user each Kick names, then handles it as the client does. */
	public static class KickSeen extends ChatClientKickHandler {
		static final List<String> names = new CopyOnWriteArrayList<>();

		@Override
		public <V extends Message, M extends SecuredResource> void chatClientHandleMessage(V msg, ChatClient client) {
			names.add(((UserCodeMessage) msg).getUserName());
			super.chatClientHandleMessage(msg, client);
		}
	}

	/** The list's right click on a user who is on the server but not in the room still gets its menu. */
	@Test
	void theMenuOfAUserNotInTheRoomStillComes() {
		ChatClientManager alice = Desk.chatClient(cm, port, "alice");
		Desk.chatClient(cm, port, "bob");
		ChatPanel aliceLobby = Desk.joinRoom(alice, "lobby");
		// The request of a right click on a row of bob's, as when he has just left.
		Desk.edt(() -> {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new UserMessage(ChatOperations.RequestUserAds.ordinal(), "lobby", "bob").write(new DataOutputStream(baos));
			return alice.getClient().write(ByteBuffer.wrap(baos.toByteArray()));
		});
		Desk.waitFor("the menu", () -> aliceLobby.getUserPopup().isVisible());
	}

	/** The frame's Activity Ban bans the address the server saw the user come from, and drops the user. */
	@Test
	void activityBanDropsTheUserByTheAddressTheServerSaw() {
		ChatClientManager bob = Desk.chatClient(cm, port, "bob");
		Desk.edt(() -> {
			server.activityTable.setRowSelectionInterval(0, 0);
			item(server.activityTable.getComponentPopupMenu(), "Ban").doClick();
		});
		assertEquals("127.0.0.1", server.server.getBansList().get(0).getIpAddr());
		Desk.waitFor("bob dropped", () -> !bob.isConnected);
	}

	/** A ban the frame adds on the address a user logged in with drops the user, whatever the socket shows. */
	@Test
	void aBanOnTheAddressAUserLoggedInWithDropsTheUser() {
		ChatClientManager bob = Desk.chatClient(cm, port, "bob");
		// The server takes bob as logged in from another machine.
		Desk.edt(() -> server.server.getUserInfoByName("bob").setUsedIpaddress("10.1.2.3"));
		Desk.edt(() -> {
			server.ipAddrText.setText("10.1.2.3");
			server.addBan.doClick();
		});
		Desk.waitFor("bob dropped", () -> !bob.isConnected);
	}

	/** A chat site for this login, with Connect pressed. */
	ChatClientManager start(String user, String password, String nick) {
		ChatClientManager ret = Desk.chatSite(cm, port, user, password, nick);
		Desk.edt(() -> ((JButton) ret.startItem).doClick());
		return ret;
	}

	void refused(String user, String password, String why) {
		ChatClientManager c = start(user, password, "nobody");
		Desk.waitFor("the refusal", () -> Desk.text(c.mainServerPanel).contains(why));
	}

	static JMenuItem item(JPopupMenu menu, String text) {
		for (Component c : menu.getComponents())
			if (text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		throw new AssertionError("no " + text + " item");
	}

	/** Right-clicks the user in the room's list and returns the texts of the popup built from the reply. */
	static List<String> popup(ChatPanel p, String user) {
		JPopupMenu menu = Desk.edt(() -> {
			p.getUserPopup().setVisible(false);
			p.userListing.setSelectedIndex(ChatRoomsTest.users(p).indexOf(user));
			p.userListing.dispatchEvent(new MouseEvent(p.userListing, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					5, 5, 1, true, MouseEvent.BUTTON3));
			return p.getUserPopup();
		});
		Desk.waitFor("the popup", menu::isVisible);
		return Desk.edt(() -> {
			List<String> ret = new ArrayList<>();
			for (Component c : menu.getComponents())
				ret.add(((JMenuItem) c).getText());
			return ret;
		});
	}

	static void choose(ChatPanel p, String text) {
		Desk.edt(() -> item(p.getUserPopup(), text).doClick());
	}
}
