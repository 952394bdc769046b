/*
 * Runs one chat server inside an internal frame. The frame holds a form for name, port and auto
 * start, an activity table of connected users and a table of rooms. Start hands a new ChatServer
 * worker to a thread pool. Stop, and a confirmed close, go through handleDisconnect, which drops
 * the worker, empties the user lists of the server and its rooms, and clears the activity table.
 * Apply writes the form and credential edits into the server resource and then asks the connection
 * manager to serialize; removing a room also serializes, and ban and kick act on the row picked in
 * the activity table.
 */
package com.mibevia.client.managers;

import com.mibevia.client.servers.ChatServer;
import com.mibevia.client.ui.dialogs.SpringUtilities;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.AddressBanInfo;
import com.mibevia.enums.NavType;
import com.mibevia.managers.AbstractManager;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserBaseResource;
import com.mibevia.resource.UserCredential;
import com.mibevia.resource.UserInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings({ "serial" })
public class ChatUserServerManager extends AbstractUserServerManager {
	// Null while stopped; isConnected() treats any non-null worker as running, even one whose own
	// isConnected flag is still false.
	ChatServer serverWorker;
	// Shut down only when the frame is closed and the user confirms, so a closed frame can no
	// longer start a worker.
	ExecutorService threadPool = Executors.newFixedThreadPool(100);
	JLabel nameLabel;
	JLabel portLabel;
	JTextField nameField;
	JTextField portField;
	JLabel autoStartLabel;
	JCheckBox autoStartCbx;

	// Passed unchanged, together with chatRoomActions, to each new ChatServer.
	List<Integer> defaultCodes;
	Map<String, Integer> chatRoomActions;
	public ActivityModel activityModel;
	public JTable activityTable;
	List<UserInfo> activityData;
	JPopupMenu activityContextMenu;
	JPopupMenu roomsContextMenu;
	// Raw Vector backing roomsModel; it is created in createRoomsPanel.
	Vector roomsData;
	public RoomsModel roomsModel;
	JTable roomsTable;

	JButton applyCred;

	// Used only as the loop variable of handleBanDisconnect.
	SelectionKey curKey;

	public ChatUserServerManager(NavType navType, String name, SecuredResource server, ConnManager cm, Map<String, Integer> rights,
			List<UserCredential> credentials, List<AddressBanInfo> bans, List<Integer> defaultCodes,
			Map<String, Integer> roomActionCodes, Map<String, Integer> chatRoomActions) {
		super(navType, name, server, cm, null, rights, credentials, bans, false);

		// The closing listener below shows a confirmation first, so the frame must not close by
		// itself.
		this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		this.defaultCodes = defaultCodes;
		this.chatRoomActions = chatRoomActions;

		this.userSelect.setSelectedIndex(0);

		// roomsModel is assigned only in createRoomsPanel, so that panel must already exist here;
		// each server resource is cast to SecuredResource.
		for (UserBaseResource rec : server.serverResources) {
			roomsModel.addRoomData((SecuredResource) rec);
		
		}

		this.addInternalFrameListener(new InternalFrameAdapter() {

			public void internalFrameClosing(InternalFrameEvent e) {
				Object[] ObjButtons = { "Yes", "No" };
				int PromptResult = JOptionPane.showOptionDialog(ChatUserServerManager.this,
						"Are you sure you want to remove this server?", "Lilypad Desktop Chat", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, ObjButtons, ObjButtons[1]);
				// With custom buttons the dialog returns the button index, so "Yes" (index 0)
				// equals YES_OPTION; "No" gives 1 and dismissing gives CLOSED_OPTION (-1), and
				// both keep the frame open.
				if (PromptResult == JOptionPane.YES_OPTION) {
					// The worker is stopped before the pool is shut down, and the manager is
					// unregistered before the frame is disposed.
					handleDisconnect();
					threadPool.shutdown();
					cm.removeManagers(NavType.CHAT_SERVER, ChatUserServerManager.this);
					dispose();
				}
			}

			public void internalFrameActivated(InternalFrameEvent e) {
				cm.movePanelToFront(ChatUserServerManager.this);
			}
		});
		this.setFrameIcon(new ImageIcon(EnvConst.IMG_PATH + "server_database.png"));
	}

	public JMenuBar createMenubar() {
		JMenuBar menubar = new JMenuBar();
		startItem = new JButton("Start", new ImageIcon(EnvConst.IMG_PATH + "server_go.png"));
		((JButton) startItem).addActionListener(getConnectionAction());
		stopItem = new JButton("Stop", new ImageIcon(EnvConst.IMG_PATH + "server_stop.png"));
		((JButton) stopItem).addActionListener(getDisconnectAction());
		addConnStatuses(new AbstractManager.StatusItems(startItem, stopItem));
		menubar.add(startItem);
		menubar.add(stopItem);
		applyCred = new JButton("Apply", new ImageIcon(EnvConst.IMG_PATH + "accept.png"));
		applyCred.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setObjName(nameField.getText());
				server.setName(nameField.getText());
				// parseInt throws on non-numeric port text, after the name has already been
				// changed and before anything is serialized.
				server.setPort(Integer.parseInt(portField.getText()));
				server.setAutoStart(autoStartCbx.isSelected());
				String selcred = (String) userSelect.getSelectedItem();
				// Credential fields are saved only when a user entry is selected and getCredByName
				// finds it; otherwise only the server fields change.
				if (userSelect.getSelectedIndex() >= 0) {
					UserCredential cred = server.getCredByName(selcred);
					if (cred != null) {
						cred.setUsername(usernameField.getText());
						cred.setPassword(passwordField.getText());
						cred.setPermissions(makePermission(getCheckedRights()));
					}
				}
				cm.serialize(NavType.CHAT_SERVER);
				cm.navTree.updateUI();
				setTitle(nameField.getText());
			}
		});
		menubar.add(applyCred);
		return menubar;
	}

	public JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		JPanel formPanel = new JPanel(new SpringLayout());
		nameLabel = new JLabel("Name: ", JLabel.TRAILING);
		formPanel.add(nameLabel);
		nameField = new JTextField(10);
		nameField.setMinimumSize(new Dimension(200, 24));
		nameLabel.setLabelFor(nameField);
		formPanel.add(nameField);
		nameField.setText(this.server.getName());
		portLabel = new JLabel("Port: ", JLabel.TRAILING);
		formPanel.add(portLabel);
		portField = new JTextField(10);
		portField.setMinimumSize(new Dimension(200, 24));
		portLabel.setLabelFor(portField);
		formPanel.add(portField);
		portField.setText(Integer.toString(this.server.getPort()));
		autoStartLabel = new JLabel("Auto Connect on Start");
		formPanel.add(autoStartLabel);
		autoStartCbx = new JCheckBox();
		formPanel.add(autoStartCbx);
		autoStartCbx.setSelected(this.server.isAutoStart());
		// Three rows by two columns match the three label and field pairs added above; adding a
		// pair needs a new row count.
		SpringUtilities.makeCompactGrid(formPanel, 3, 2, 6, 6, 6, 6);

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		generalPanel.add(formPanel, c);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		// This empty filler takes all vertical slack (weighty 1), which keeps the form at the top.
		generalPanel.add(new JPanel(), c);

		return generalPanel;
	}

	// Builds a fresh worker on every start and hands it the server resource and the code maps; the
	// returned Future is not kept.
	public void runChannelServerWorker() {
		serverWorker = new ChatServer(this, this.server,
				this.defaultCodes, this.chatRoomActions, false);
		threadPool.submit(serverWorker);
	}

	public ActionListener getConnectionAction() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// A worker that exists but is not connected is cancelled and replaced, while a
				// connected one is left alone, so clicking Start again never opens a second
				// server.
				if (serverWorker != null && !serverWorker.isConnected) {
					serverWorker.cancel(true);
					serverWorker = null;
				}
				if (serverWorker == null) {
					runChannelServerWorker();
				}
			}
		};
	}

	public ActionListener getDisconnectAction() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (serverWorker != null) {
					handleDisconnect();
				}
			}
		};
	}

	// The worker is told to disconnect only if connected, but it is dropped either way; every room
	// and the server then get new empty user lists, the activity table is cleared and the
	// connection manager is told the server is down.
	public void handleDisconnect() {
		if (serverWorker != null) {
			if (serverWorker.isConnected) {
				serverWorker.handleDisconnect();
			}

			serverWorker = null;
		}
		if (this.server != null) {
			for (UserBaseResource ubr : this.server.getServerResources()) {
				SecuredResource iterroom = (SecuredResource) ubr;
				iterroom.setUserInfos(new ArrayList<UserInfo>());
			}
			this.server.setUserInfos(new ArrayList<UserInfo>());
		}

		this.activityModel.clearData();

		this.cm.updateConnStatuses(this, false);
	}

	// Walks every key registered with the worker's selector; keys whose attachment is a UserInfo
	// are client connections, and one is disconnected when its remote socket address string is in
	// the server's ban list or its used IP equals the new ban's address.
	public void handleBanDisconnect(AddressBanInfo addressBanInfo) {
		if ((this.serverWorker != null) && (this.serverWorker.isConnected)) {
			Set<SelectionKey> allKeys = this.serverWorker.selector.keys();
			for (Iterator<SelectionKey> iterator = allKeys.iterator(); iterator.hasNext();) {
				this.curKey = iterator.next();
				if ((this.curKey.attachment() != null)
						&& ((this.curKey.attachment() instanceof UserInfo))) {
					this.client = ((SocketChannel) this.curKey.channel());

					if ((this.server.bansContains(this.client.socket().getRemoteSocketAddress().toString()))
							|| (addressBanInfo.getIpAddr().equals(((UserInfo) this.curKey
									.attachment()).getUsedIpaddress()))) {
						this.serverWorker.handleDisconnect(
								(UserInfo) this.curKey.attachment());
					}

				}
			}

		}
	}

	@Override
	public boolean isConnected() {
		// True as soon as a worker exists, whether or not it has connected.
		return serverWorker != null;
	}

	@Override
	public void refreshUserListings() {

	}

	@Override
	public void refreshResourceList(String username) {

	}

	@Override
	public JPanel createSearchPane() {
		// This manager has no search pane.
		return null;
	}

	// The activity list is created here and shared with the model; Ban and Kick act on the
	// selected row and do nothing when no row is selected (index -1).
	public JPanel createActivityPane() {
		final JPanel activityPanel = new JPanel(new SpringLayout());

		this.activityData = new ArrayList<>();
		this.activityModel = new ActivityModel(this.activityData);
		this.activityTable = new JTable(this.activityModel);

		JScrollPane jsp = new JScrollPane(this.activityTable);
		jsp.setMinimumSize(new Dimension(200, 200));
		activityPanel.add(jsp, BorderLayout.CENTER);
		JMenuItem banItem = new JMenuItem("Ban");
		banItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selrow = activityTable.getSelectedRow();
				if (selrow >= 0) {
					UserInfo selUser = activityModel.getObjectAtRow(selrow);
					// The ban uses the address the user's login was checked against, the one this
					// server sees.
					addToBansList(new AddressBanInfo(selUser.getUsedIpaddress(),
							"because I said so!"),
							true);
				}
			}
		});
		JMenuItem kickItem = new JMenuItem("Kick");
		kickItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selrow = activityTable.getSelectedRow();
				if (selrow >= 0) {
					UserInfo selUser = activityModel.getObjectAtRow(selrow);
					serverWorker.handleDisconnect(selUser);
				}
			}
		});
		this.activityContextMenu = new JPopupMenu();
		this.activityContextMenu.add(banItem);
		this.activityContextMenu.add(kickItem);

		this.activityTable.setComponentPopupMenu(this.activityContextMenu);

		// One row by one column holds the scroll pane with 6 pixel padding.
		SpringUtilities.makeCompactGrid(activityPanel, 1, 1, 6, 6, 6, 6);

		return activityPanel;
	}

	// Rows are indices into the shared UserInfo list; the model does not copy that list, so
	// changes made through it show up in activityData.
	public class ActivityModel extends AbstractTableModel {
		public List<UserInfo> data;
		private String[] columnNames = { "Username", "Nickname", "Local IP Address", "Remote IP Address", "Rooms" };
		public Class[] columnTypes = { String.class, String.class, String.class, String.class, String.class };

		public ActivityModel(List<UserInfo> data) {
			this.data = data;
		}

		public void addUserData(UserInfo input) {
			this.data.add(input);
			// indexOf finds the first equal element, so adding a duplicate reports the earlier
			// row.
			fireTableRowsInserted(this.data.indexOf(input), this.data.indexOf(input));
		}

		public void removeUserData(UserInfo input) {
			// The index is read before removal, since afterwards indexOf would no longer find the
			// element.
			int idx = this.data.indexOf(input);
			this.data.remove(input);
			fireTableRowsDeleted(idx, idx);
		}

		public int getColumnCount() {
			return this.columnNames.length;
		}

		public int getRowCount() {
			return this.data.size();
		}

		/**
		 * Negative rows and an empty list return quietly, but a row past the end still throws from
		 * get; no change event is fired here, so callers such as updateRooms fire it.
		 */
		public void setValueAt(Object value, int row, int col) {
			if ((row < 0) || (this.data == null) || (this.data.size() <= 0)
					|| (this.data.get(row) == null)) {
				return;
			}

			UserInfo res = this.data.get(row);
			switch (col) {
			case 0:
				res.setUsername((String) value);
				break;
			case 1:
				res.setNickName((String) value);
				break;
			case 2:
				res.setIpaddress((String) value);
				break;
			case 3:
				res.setRemoteippaddress((String) value);
				break;
			case 4:
				res.setRoomsstr((String) value);
			}
		}

		/**
		 * The row argument is ignored and the row is looked up from the user; for a user at index
		 * 2 and col 4 this sets cell (2, 4) and then fires an update for it.
		 */
		public void updateRooms(UserInfo user, String value, int row, int col) {
			setValueAt(value, this.data.indexOf(user), col);
			fireTableCellUpdated(this.data.indexOf(user), col);
		}

		public String getColumnName(int col) {
			return this.columnNames[col];
		}

		public Class getColumnClass(int col) {
			return this.columnTypes[col];
		}

		/**
		 * A negative row or a column outside 0 to 4 yields null.
		 */
		public Object getValueAt(int row, int col) {
			if (row >= 0) {
				UserInfo res = this.data.get(row);
				switch (col) {
				case 0:
					return res.getUsername();
				case 1:
					return res.getNickName();
				case 2:
					return res.getIpaddress();
				case 3:
					return res.getRemoteippaddress();
				case 4:
					return res.getRoomNames();
				}
			}
			return null;
		}

		public UserInfo getObjectAtRow(int row) {
			return this.data.get(row);
		}

		/**
		 * Clears the shared list itself, so activityData is emptied too.
		 */
		public void clearData() {
			this.data.clear();
			fireTableDataChanged();
		}
	}

	public JPanel createRoomsPanel() {
		JPanel roomsPanel = new JPanel(new SpringLayout());

		// Starts with room for 10 entries and grows by 10 at a time.
		this.roomsData = new Vector(10, 10);
		this.roomsModel = new RoomsModel(this.roomsData);
		this.roomsTable = new JTable(this.roomsModel);

		JScrollPane jsp = new JScrollPane(this.roomsTable);
		jsp.setMinimumSize(new Dimension(200, 200));
		roomsPanel.add(jsp, BorderLayout.CENTER);

		JMenuItem removeRoomItem = new JMenuItem("Remove Room");
		removeRoomItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selrow = roomsTable.getSelectedRow();
				if (selrow >= 0) {
					SecuredResource selRoom = roomsModel
							.getObjectAtRow(selrow);
					// The running worker is told about the removal only while connected; the room
					// is still removed from the table and the resource list and saved in either
					// case.
					if ((serverWorker != null) && (serverWorker.isConnected)) {
						serverWorker.handleRoomRemove(
								selRoom.getName());
					}
					roomsModel.removeRoomData(selRoom);
					server.removeSrvrResourceByName(selRoom.getName());
					cm.serialize(NavType.CHAT_SERVER);
				}
			}
		});

		this.roomsContextMenu = new JPopupMenu();
		this.roomsContextMenu.add(removeRoomItem);

		this.roomsTable.setComponentPopupMenu(this.roomsContextMenu);

		SpringUtilities.makeCompactGrid(roomsPanel, 1, 1, 6, 6, 6, 6);

		return roomsPanel;
	}

	// Column 0 shows the room name and column 1 the size of its user list, or 0 when that list is
	// null.
	public class RoomsModel extends AbstractTableModel {
		public List<SecuredResource> data;
		private String[] columnNames = { "RoomName", "User Count" };
		public Class[] columnTypes = { String.class, String.class };

		public RoomsModel(List<SecuredResource> data) {
			this.data = data;
		}

		public void addRoomData(SecuredResource input) {
			this.data.add(input);
			fireTableRowsInserted(this.data.indexOf(input), this.data.indexOf(input));
		}

		public void removeRoomData(SecuredResource input) {
			int idx = this.data.indexOf(input);
			this.data.remove(input);
			fireTableRowsDeleted(idx, idx);
		}

		public int getColumnCount() {
			return this.columnNames.length;
		}

		public int getRowCount() {
			return this.data.size();
		}

		/**
		 * AbstractTableModel's default setValueAt does nothing, so the shown count comes from
		 * getValueAt reading the live user list; the fired event makes the table read it again.
		 * The row argument is ignored.
		 */
		public void updateRooms(SecuredResource resource, int row, int col) {
			setValueAt(resource.getUserInfos().size(), this.data.indexOf(resource), col);
			fireTableCellUpdated(this.data.indexOf(resource), col);
		}

		public String getColumnName(int col) {
			return this.columnNames[col];
		}

		public Class getColumnClass(int col) {
			return this.columnTypes[col];
		}

		public Object getValueAt(int row, int col) {
			if (row >= 0) {
				SecuredResource res = this.data.get(row);
				switch (col) {
				case 0:
					return res.getName();
				case 1:
					if (res.getUserInfos() != null) {
						return res.getUserInfos().size();
					}
					return 0;
				}
			}
			return null;
		}

		public SecuredResource getObjectAtRow(int row) {
			return this.data.get(row);
		}

		/**
		 * Clears the shared roomsData list along with the table.
		 */
		public void clearData() {
			this.data.clear();
			fireTableDataChanged();
		}
	}
}
