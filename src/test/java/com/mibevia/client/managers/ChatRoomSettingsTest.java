package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredInfoItem;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A room's settings window (the Owner's cog button) and its members' file adverts (folder button). */
class ChatRoomSettingsTest {
	ConnManager cm = Desk.fresh();
	{
		// A tab comes to the front only in a window on screen.
		Desk.edt(() -> cm.setVisible(true));
	}
	ChatUserServerManager server = Desk.chatServer(cm);
	int port = server.server.getPort();
	ChatClientManager alice = Desk.chatClient(cm, port, "alice"), bob = Desk.chatClient(cm, port, "bob");
	ChatPanel aliceLobby = Desk.joinRoom(alice, "lobby"), bobLobby = Desk.joinRoom(bob, "lobby");
	FileResourceServerManager files;

	@AfterEach
	void stop() {
		Desk.edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
			if (files != null)
				files.handleDisconnect();
			server.handleDisconnect();
			cm.dispose();
		});
	}

	@Test
	void theOwnerChangesTheRoomsLoginsRightsOrderAndBansAndMembersListsFollow() {
		ChatRoomUserManager d = settings(alice, aliceLobby);
		Desk.edt(() -> {
			d.userTypes.setSelectedItem("Normal");
			d.usernameField.setText("mod");
			d.passwordField.setText("pw");
			d.userTitleField.setText("Mods");
			d.addCred.doClick();
			d.userListing.setSelectedIndex(2);
			arrow(d, "arrow_up").doClick();
			arrow(d, "arrow_up").doClick();
			d.rightChks.get("Join Room").setSelected(true);
			d.ipAddrText.setText("10.9.9.9");
			d.reasonText.setText("spam");
			d.addBan.doClick();
			Desk.button(d, "Apply").doClick();
		});
		Desk.waitFor("the login at the server", () -> lobby().getCredByName("mod") != null);
		ChatClientManager carol = Desk.chatClient(cm, port, "carol");
		Desk.edt(() -> carol.sendRoomTabRequest("lobby", "mod", "pw", carol.site));
		Desk.waitFor("carol listed first under Mods", () -> ChatRoomsTest.users(bobLobby)
				.equals(List.of("Mods:", "carol", "Owner:", "alice", "Guest:", "bob")));
		assertEquals("10.9.9.9", lobby().getBansList().get(0).getIpAddr());
		Desk.edt(d::dispose);

		// bob, a Guest of the room, is told why and gets no window.
		select(bobLobby);
		Desk.edt(() -> bob.manageRoomBtn.doClick());
		Desk.waitFor("bob refused", () -> Desk.text(bob.mainServerPanel).contains("Server: Invalid crdentials"));
		assertFalse(Desk.edt(() -> List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof ChatRoomUserManager && w.isShowing())));
	}

	/** The topic field is sent as the room's description and the server keeps it. */
	@Test
	void theTopicTheOwnerSetsIsWhatARoomSearchShows() {
		ChatRoomUserManager d = settings(alice, aliceLobby);
		Desk.edt(() -> {
			d.topicField.setText("Gardening tips");
			Desk.button(d, "Apply").doClick();
		});
		Desk.waitFor("the topic at the server", () -> lobby().getDescription().equals("Gardening tips"));
		assertEquals(List.of("lobby"), ChatRoomsTest.search(bob.getChatroomSearchDlg(), "gardening", true, "0", "1000"));
	}

	/** Add User on a list the owner has emptied adds the login. */
	@Test
	void addUserOnAnEmptiedListAddsTheLogin() {
		ChatRoomUserManager d = settings(alice, aliceLobby);
		Desk.edt(() -> {
			while (d.userListing.getModel().getSize() > 0) {
				d.userListing.setSelectedIndex(0);
				d.removeCred.doClick();
			}
			d.usernameField.setText("mod");
			d.addCred.doClick();
		});
		assertEquals("mod", Desk.edt(() -> ((UserCredInfoItem) d.userListing.getModel().getElementAt(0)).getCredName()));
	}

	/** Renaming the login a member joined with leaves the member listed, after the titled groups. */
	@Test
	void renamingAMembersLoginKeepsTheMemberListed() {
		ChatRoomUserManager d = settings(alice, aliceLobby);
		Desk.edt(() -> {
			d.userListing.setSelectedIndex(1);
			d.usernameField.setText("Visitor");
			Desk.button(d, "Apply").doClick();
		});
		Desk.waitFor("the renamed login at bob",
				() -> bobLobby.getUserCredInfo().stream().anyMatch(c -> c.getCredName().equals("Visitor")));
		assertEquals(List.of("Owner:", "alice", "bob"), ChatRoomsTest.users(bobLobby));
	}

	SecuredResource lobby() {
		return (SecuredResource) server.server.getSrvrResourceByName("lobby");
	}

	@Test
	void aMembersAdvertisedShareShowsAsAFolderAndOpensAFileClient(@TempDir File folder) {
		int filePort = advertise(folder, false);
		Desk.waitFor("alice's folder icon", () -> icons(bobLobby, "alice").contains("folder.png"));
		assertEquals(List.of("Username: fred Password: pw Port: " + filePort), ChatModerationTest.popup(bobLobby, "alice"));
		int clients = cm.fileClients.size();
		ChatModerationTest.choose(bobLobby, "Username: fred Password: pw Port: " + filePort);
		FileClientManager fcm = cm.fileClients.get(clients);
		assertEquals(List.of(filePort, "fred", "pw"), List.of(fcm.site.getPort(), fcm.site.getUser().getUsername(), fcm.site.getUser().getPassword()));
	}

	/** Apply on a chosen advert keeps the file server's port. */
	@Test
	void applyingAnAdvertKeepsTheFileServersPort(@TempDir File folder) {
		int filePort = advertise(folder, true);
		assertEquals(List.of("Username: fred Password: pw Port: " + filePort), ChatModerationTest.popup(bobLobby, "alice"));
	}

	/**
	 * A file server with a share for fred; alice adds its login in her advert window for the lobby,
	 * with Apply on it if asked, then Submit. Returns the file server's port.
	 */
	int advertise(File folder, boolean apply) {
		files = Desk.fileServer(cm, "fred", "pw", "docs", folder, "List");
		select(aliceLobby);
		JDialog d = Desk.open(alice.advertBtn);
		Desk.edt(() -> {
			Desk.button(d, "Add").doClick();
			if (apply) {
				Desk.all(d, JList.class).get(0).setSelectedIndex(0);
				Desk.button(d, "Apply").doClick();
			}
			Desk.button(d, "Submit").doClick();
		});
		Desk.waitFor("the advert at the server", () -> lobby().getUserInfoByName("alice").getAdByName("lobby") != null);
		Desk.edt(d::dispose);
		return files.server.getPort();
	}

	/** The icons the room's list draws for the user. */
	static String icons(ChatPanel p, String user) {
		return Desk.edt(() -> {
			int i = ChatRoomsTest.users(p).indexOf(user);
			Component cell = p.userListing.getCellRenderer().getListCellRendererComponent(p.userListing,
					p.userListing.getModel().getElementAt(i), i, false, false);
			StringBuilder ret = new StringBuilder();
			for (JLabel l : Desk.all(cell, JLabel.class))
				if (l.getIcon() instanceof ImageIcon)
					ret.append(((ImageIcon) l.getIcon()).getDescription()).append(' ');
			return ret.toString();
		});
	}

	/** Presses the cog with the room's tab in front and returns the settings window of the reply. */
	static ChatRoomUserManager settings(ChatClientManager c, ChatPanel room) {
		select(room);
		return (ChatRoomUserManager) Desk.open(c.manageRoomBtn);
	}

	/** Brings the room's tab to the front, as a click on it does. */
	static void select(ChatPanel room) {
		Desk.edt(() -> {
			room.setSelected(true);
			return null;
		});
	}

	static JButton arrow(ChatRoomUserManager d, String icon) {
		return Desk.all(d, JButton.class).stream().filter(b -> b.getIcon() instanceof ImageIcon
				&& ((ImageIcon) b.getIcon()).getDescription().endsWith(icon + ".png")).findFirst().orElseThrow();
	}
}
