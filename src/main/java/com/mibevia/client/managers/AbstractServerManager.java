/*
 * Builds a Swing settings window for one server resource: a category list on the left switches a
 * CardLayout of panels (General, Users, Bans and, when not a room, Activity plus either Searches
 * or Rooms). Subclasses supply most panels, the menu bar and the reactions to credential and ban
 * changes through abstract methods that the constructor itself calls. Credential edits go to the
 * SecuredResource, ban edits go through BansTableCustModel into the server's ban list, and both
 * are persisted through ConnManager.serialize unless the manager is for a room.
 */
package com.mibevia.client.managers;

import com.mibevia.client.managers.client.components.IconListRenderer;
import com.mibevia.client.ui.dialogs.SpringUtilities;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.AddressBanInfo;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.Flags;
import com.mibevia.enums.LoginTypes;
import com.mibevia.enums.NavType;
import com.mibevia.enums.SearchType;
import com.mibevia.enums.TierType;
import com.mibevia.managers.AbstractManager;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredential;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractServerManager extends AbstractManager {
	protected List<UserCredential> credentials;
	protected List<AddressBanInfo> bans;
	public SecuredResource server;
	JTable bansTable;
	ConnManager parent;

	JToolBar userCredToolbar;
	JToolBar bansToolbar;
	JList categoryList;
	JLabel userSelLabel;
	JComboBox userSelect;
	protected JLabel usernameLabel;
	protected JLabel passwordLabel;
	protected JTextField usernameField;
	protected JTextField passwordField;

	BansTableCustModel bansModel;
	JTextField ipAddrText;
	JTextField reasonText;
	/**
	 * Right name to the permission value given to Flags; the constructor replaces this empty map
	 * with the map it receives.
	 */
	Map<String, Integer> rights = new HashMap<String, Integer>();
	/**
	 * One check box per right name, filled by the subclass's createUserCard and read by
	 * getCheckedRights.
	 */
	Map<String, JCheckBox> rightChks = new HashMap<String, JCheckBox>();

	JPanel cards;
	JPanel generalPanel;
	JPanel usersPanel;
	JPanel bansPanel;
	JPanel activityPanel;
	JPanel searchPanel;
	JPanel roomsPanel;

	JPanel mainPanel;
	JPanel contentPanel;
	JPanel toolbarPanel;

	JButton addCred;
	JButton removeCred;
	JButton applyCred;

	JButton addBan;
	JButton removeBan;
	JButton applyBan;

	/**
	 * isFile chooses the Searches card over Rooms; isRoom drops Activity and that last card and
	 * skips every serialize call.
	 */
	boolean isFile;
	boolean isRoom;

	public ConnManager cm;
	protected SiteInfo site;

	NavType navType;
	String name;
	Map<Integer, String> mediaTypes;

	/**
	 * Must assign userSelect, usernameField and passwordField, because the credential button
	 * handlers read them.
	 */
	public abstract JPanel createUserCard();

	public abstract JMenuBar createMenubar();

	public abstract JPanel createGeneralPanel();

	public abstract JPanel createActivityPane();

	public abstract JPanel createSearchPane();

	public abstract JPanel createRoomsPanel();

	/**
	 * The fields are assigned before the create methods run, so those methods can already use
	 * server, credentials and rights.
	 */
	public AbstractServerManager(final NavType navType, final String name, SecuredResource server, final ConnManager cm, SiteInfo site, final Map<String, Integer> rights, final List<UserCredential> credentials, final List<AddressBanInfo> bans, final boolean isRoom, final boolean isFile) {
		super(name, TierType.SERVER);

		this.navType = navType;
		this.isFile = isFile;
		this.name = name;
		this.isRoom = isRoom;

		this.server = server;
		this.credentials = credentials;
		this.bans = bans;
		this.rights = rights;
		this.site = site;
		this.cm = cm;

		this.setBounds(50, 50, 340, 340);
		mediaTypes = SearchType.getMapping();

		// These run inside the superclass constructor, so subclass fields set in declarations or
		// in the subclass constructor are not yet assigned when they execute.
		generalPanel = createGeneralPanel();
		usersPanel = createUserCard();
		bansPanel = createBansCard();
		activityPanel = createActivityPane();
		searchPanel = createSearchPane();
		roomsPanel = createRoomsPanel();

		Map<Object, Icon> icons = new HashMap<Object, Icon>();
		// Keys must match the strings in categoryList, since IconListRenderer is given this map
		// for those entries.
		icons.put("General", new ImageIcon(EnvConst.IMG_PATH + "Globe.png"));
		icons.put("Users", new ImageIcon(EnvConst.IMG_PATH + "user.png"));
		icons.put("Bans", new ImageIcon(EnvConst.IMG_PATH + "user_delete.png"));
		icons.put("Activity", new ImageIcon(EnvConst.IMG_PATH + "transmit.png"));
		if (!isRoom) {
			if (isFile) {
				icons.put("Searches", new ImageIcon(EnvConst.IMG_PATH + "folder_explore.png"));
			} else {
				icons.put("Rooms", new ImageIcon(EnvConst.IMG_PATH + "group.png"));
			}
		}

		if (!isRoom) {
			if (isFile)
				categoryList = new JList<>(new Object[] { "General", "Users",
						"Bans", "Activity", "Searches" });
			else
				categoryList = new JList<>(new Object[] { "General", "Users",
						"Bans", "Activity", "Rooms" });
		} else {
			categoryList = new JList<>(new Object[] { "General", "Users", "Bans" });
		}
		categoryList.setCellRenderer(new IconListRenderer(icons));
		// Index 0 is General, which is also the first card added and so the one CardLayout shows
		// at start.
		categoryList.setSelectedIndex(0);
		Border lineBorder = BorderFactory.createLineBorder(Color.black);
		// The wider right inset keeps the list entries clear of the content area.
		Border emptyBorder = new EmptyBorder(6, 6, 6, 34);
		CompoundBorder comp = new CompoundBorder(lineBorder, emptyBorder);
		categoryList.setBorder(comp);


		userCredToolbar = new JToolBar();
		addCred = new JButton("Add User",
				new ImageIcon(EnvConst.IMG_PATH + "add.png"));
		addCred.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Usernames must be unique per server, so an existing match blocks the add.
				UserCredential found = server.getCredByName(usernameField.getText());
				if (found != null) {
					JOptionPane.showMessageDialog(null,
							"Choose a unique username for this credential.");
				} else {
					// A new credential always starts as LoginTypes.Normal with permission value 0.
					UserCredential cred = new UserCredential(
							LoginTypes.Normal,
							usernameField.getText(),
							passwordField.getText(),
							0);
					server.addCredential(cred);
					userSelect.addItem(cred.getUsername());
					userSelect.setSelectedItem(cred.getUsername());
					if(!isRoom)
						cm.serialize(navType);

					//Update this connection's user list
					refreshUserListings();
				}
			}
		});
		removeCred = new JButton("Remove User", new ImageIcon(EnvConst.IMG_PATH
				+ "cancel.png"));
		removeCred.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// No is the default button, so pressing Enter does not remove anything.
				String[] ObjButtons = { "Yes", "No" };
				int PromptResult = JOptionPane
						.showOptionDialog(
								AbstractServerManager.this,
								"Are you sure you want to remove this credential?",
								"Lilypad Desktop Chat", JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE, null, ObjButtons,
								ObjButtons[1]);
				// showOptionDialog returns the chosen button's index, so Yes (index 0) equals
				// YES_OPTION; No gives 1 and closing the dialog gives CLOSED_OPTION (-1).
				if (PromptResult == JOptionPane.YES_OPTION) {
					String username = (String) userSelect.getSelectedItem();
					server.removeCredential(username);
					// The credential and the resources tied to that username are both removed
					// before the combo box is rebuilt.
					server.removeResourceByUsername(username);
					reloadUserSelect();
					// Clears the combo selection after the rebuild so no credential is shown as
					// selected.
					userSelect.setSelectedIndex(-1);
					if(!isRoom)
						cm.serialize(navType);

					//Update this connection's user list
					refreshUserListings();
				}
			}
		});

		userCredToolbar.add(addCred);
		userCredToolbar.add(removeCred);

		categoryList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent listSelectionEvent) {
				// Events fired while a selection is still being dragged are ignored; only the
				// final one switches cards.
				boolean adjust = listSelectionEvent.getValueIsAdjusting();
				if (!adjust) {
					JList list = (JList) listSelectionEvent.getSource();
					int selections[] = list.getSelectedIndices();
					Object selectionValues[] = list.getSelectedValues();
					// Each selected name is shown in turn, so with several selected the last one
					// stays visible; card names must equal the list strings or CardLayout shows
					// nothing new.
					for (int i = 0, n = selections.length; i < n; i++) {
						CardLayout cl = (CardLayout) cards.getLayout();
						cl.show(cards, (String) selectionValues[i]);
					}
				}
			}
		});

		JPanel usersMainPanel = new JPanel(new BorderLayout());
		usersMainPanel.add(userCredToolbar, BorderLayout.NORTH);
		usersMainPanel.add(usersPanel);

		bansToolbar = new JToolBar();
		addBan = new JButton("Add Ban",
				new ImageIcon(EnvConst.IMG_PATH + "add.png"));
		addBan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				//Add GUI List item
				addToBansList(new AddressBanInfo(ipAddrText.getText(), reasonText.getText()), true);
				if(!isRoom)
					cm.serialize(navType);
			}
		});
		bansToolbar.add(addBan);

		removeBan = new JButton("Remove Ban", new ImageIcon(EnvConst.IMG_PATH
				+ "cancel.png"));
		removeBan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				//Remove GUI List item
				int idx = bansTable.getSelectedRow();
				if (idx >= 0) {
					bansModel.removeItem(idx);

					if(!isRoom)
						cm.serialize(navType);
				}
			}
		});
		bansToolbar.add(removeBan);

		applyBan = new JButton("Apply Ban", new ImageIcon(EnvConst.IMG_PATH
				+ "accept.png"));
		applyBan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				//Modify the selected ban using the editing fields
				//and save changes to data set
				int idx = bansTable.getSelectedRow();
				if (idx >= 0) {
					// The selected ban is edited in place and then written back to the same row so
					// the table fires an update and repaints.
					AddressBanInfo ban = bansModel.getObjectAtRow(idx);
					ban.setIpAddr(ipAddrText.getText());
					ban.setReason(reasonText.getText());
					bansModel.setValueAt(ban, idx);

					if(!isRoom)
						cm.serialize(navType);

					//Check all current connections to see if they match
					//the ban item's IP address (Disconnect them)
					handleBanDisconnect(ban);
				}
			}
		});
		bansToolbar.add(applyBan);

		JPanel bansMainPanel = new JPanel(new BorderLayout());
		bansMainPanel.add(bansToolbar, BorderLayout.NORTH);
		bansMainPanel.add(bansPanel);

		cards = new JPanel(new CardLayout());
		cards.add(generalPanel, "General");
		cards.add(usersMainPanel, "Users");
		cards.add(bansMainPanel, "Bans");
		if (!isRoom) {
			cards.add(activityPanel, "Activity");
			if (isFile)
				cards.add(searchPanel, "Searches");
			else
				cards.add(roomsPanel, "Rooms");
		}

		contentPanel = new JPanel(new BorderLayout());
		// The menu bar is created last, after all cards exist.
		contentPanel.add(createMenubar(), BorderLayout.NORTH);
		contentPanel.add(cards);

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(categoryList, BorderLayout.WEST);
		mainPanel.add(contentPanel);

		getContentPane().add(mainPanel);
	}

	/**
	 * When isAddBan is false no row is added, but serialization (for non-rooms) and
	 * handleBanDisconnect still run.
	 */
	public void addToBansList(AddressBanInfo addressBanInfo, boolean isAddBan) {

		if(isAddBan)
			bansModel.addDataRow(addressBanInfo);

		if(!isRoom)
			cm.serialize(navType);

		//Check all current connections to see if they match
		//the ban item's IP address (Disconnect them)
		handleBanDisconnect(addressBanInfo);
	}

	public abstract void handleBanDisconnect(AddressBanInfo ban);

	public abstract void refreshUserListings();

	public abstract void refreshResourceList(String name);

	public String getObjName() {
		return name;
	}
	public void setObjName(String name) {
		this.name = name;
	}

	public void addCredential(UserCredential cred) {
		credentials.add(cred);
	}

	public List<UserCredential> getCredentials() {
		return credentials;
	}
	/**
	 * Returns a new list in the order of credentials.
	 */
	public List<String> getUsernames() {
		List<String> userNames = new ArrayList<String>();

		for (UserCredential user : credentials) {
			userNames.add(user.getUsername());
		}
		return userNames;
	}

	/**
	 * Order follows HashMap iteration, not the order the check boxes appear in.
	 */
	public List<String> getCheckedRights() {
		List<String> ret = new ArrayList<String>();
		for (Map.Entry<String, JCheckBox> entry : rightChks.entrySet()) {
			if (entry.getValue().isSelected())
				ret.add(entry.getKey());
		}

		return ret;
	}

	/**
	 * Each selected name is matched against the rights map and its value passed to Flags.set; for
	 * example rights {"kick"=2, "ban"=4} with sel ["ban"] calls set(4) and returns getBits().
	 * Names not in the map add nothing.
	 */
	public Integer makePermission(List<String> sel) {
		Flags ret = new Flags();
		for (String right : sel) {
			for (Map.Entry<String, Integer> entry : rights.entrySet()) {
				if (entry.getKey().equals(right))
					ret.set(entry.getValue());
			}
		}
		return ret.getBits();
	}
	/**
	 * Rebuilds the combo box from credentials, so it reflects removals made through the server.
	 */
	void reloadUserSelect() {
		userSelect.removeAllItems();
		List<String> usernames = new ArrayList<String>();

		for (UserCredential user : credentials) {
			usernames.add(user.getUsername());
		}

		for (String iterusername : usernames) {
			userSelect.addItem(iterusername);
		}
	}
	/**
	 * Assigns ipAddrText, reasonText, bansModel and bansTable, which the ban toolbar handlers use.
	 */
	public JPanel createBansCard() {
		JPanel bansPanel = new JPanel(new BorderLayout());

		JPanel bansListing = new JPanel(new SpringLayout());
		JPanel inputPanel = new JPanel(new SpringLayout());

		JLabel ipAddrLabel = new JLabel("IP Address: ");
		inputPanel.add(ipAddrLabel);
		ipAddrText = new JTextField();
		inputPanel.add(ipAddrText);

		JLabel reasonLabel = new JLabel("Reason: ");
		inputPanel.add(reasonLabel);
		reasonText = new JTextField();
		inputPanel.add(reasonText);

		// 2 rows by 2 columns matches the four components added, two labels and two fields.
		SpringUtilities.makeCompactGrid(inputPanel, 2, 2, 6, 6, 6, 6);

		bansPanel.add(inputPanel, BorderLayout.NORTH);

		// The model holds server.bansList itself, so adding or removing rows changes that list
		// directly.
		bansModel = new BansTableCustModel(server.bansList);
		bansTable = new JTable(bansModel);
		bansTable
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Ask to be notified of selection changes.
		ListSelectionModel selectionModel = bansTable.getSelectionModel();
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Copies the selected ban into the edit fields so Apply Ban starts from its
				// current values.
				int row = bansTable.getSelectedRow();
				if (row >= 0) {
					AddressBanInfo addressBan = bansModel
							.getObjectAtRow(row);
					ipAddrText.setText(addressBan.getIpAddr());
					reasonText.setText(addressBan.getReason());
				}
			}
		});

		JScrollPane jsp = new JScrollPane(bansTable);
		bansListing.add(jsp);

		// A 1 by 1 grid holding only the scroll pane, used for its 6-pixel padding.
		SpringUtilities.makeCompactGrid(bansListing, 1, 1, 6, 6, 6, 6);

		bansPanel.add(bansListing);

		return bansPanel;
	}
	/**
	 * Table model with one row per AddressBanInfo and two string columns, IP address and reason.
	 */
	public class BansTableCustModel extends AbstractTableModel {
		public List<AddressBanInfo> data;

		private String[] columnNames = { "IP Address", "Reason" };
		public Class[] columnTypes = new Class[] { String.class, String.class };

		public BansTableCustModel(List<AddressBanInfo> data) {
			this.data = data;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}

		public void addBanData(List<AddressBanInfo> input) {
		}

		public void addDataRow(AddressBanInfo input) {
			data.add(input);
			// The new row is always at the end, so index size - 1 is both the first and last
			// inserted row.
			fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}

		public Object getValueAt(int row, int col) {
			AddressBanInfo item = data.get(row);
			switch (col) {
			case 0:
				return item.getIpAddr();
			case 1:
				return item.getReason();
			default:
				return null;
			}
		}
		/**
		 * Two-argument overload that replaces the whole row object, unlike the cell-based
		 * setValueAt of AbstractTableModel.
		 */
		public void setValueAt(Object value, int row) {
			AddressBanInfo item = data.get(row);
			if (item != null) {
				data.set(row, (AddressBanInfo) value);
				fireTableRowsUpdated(row, row);
			}
		}
		public AddressBanInfo getObjectAtRow(int row) {
			return data.get(row);
		}
		public String getColumnName(int col) {
			return columnNames[col];
		}
		public Class getColumnClass(int col) {
			return columnTypes[col];
		}

		public void removeItem(int row) {
			// Removes by object lookup, then reports the deletion at the given row index.
			data.remove(getObjectAtRow(row));
			fireTableRowsDeleted(row, row);
		}
	}

}
