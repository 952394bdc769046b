/*
 * Builds a chat window with a styled message log, a text input with a Send button, and a user list
 * beside the log. userData backs both the list model and the lookups, so each change to it goes
 * through reloadData. reloadData strips title rows, attaches credential info from userCredInfo,
 * sorts, adds title rows back for rooms, and then refreshes the list. In a room, right-clicking a
 * user sends a RequestUserAds request, and the reply reaches addToUserPopoup, which opens the menu
 * where the click was. Outgoing text goes through ChatMsgSender, and incoming text is appended by
 * the addMessage variants.
 */
package com.mibevia.client.ui.panels;

import com.mibevia.client.managers.ChatClientManager;
import com.mibevia.client.managers.ConnManager;
import com.mibevia.client.ui.utils.ChatMsgSender;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.ChatMsgTypeColorMap;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ChatRoomMsgType;
import com.mibevia.enums.ChatType;
import com.mibevia.enums.ChatUserType;
import com.mibevia.enums.NavType;
import com.mibevia.messages.AdvertItem;
import com.mibevia.messages.ChatMessage;
import com.mibevia.messages.ChatRoomUserAdResponseMessage;
import com.mibevia.messages.RoomActionItem;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.messages.UserListItem;
import com.mibevia.messages.UserListItemWithJoinType;
import com.mibevia.messages.UserMessage;
import com.mibevia.resource.UserCredInfoItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ChatPanel extends ChatTypePanel {

	/**
	 * Operation code used for every message sent from the input: ChatRoomMessage for rooms,
	 * DirectChat otherwise.
	 */
	int sendRightType;
	ConnManager cm;
	ChatClientManager ccm;
	String name;
	public JList<UserListItem> userListing;
	SiteInfo site;
	ListModel model;
	/**
	 * Same list instance that the ListModel wraps, so edits here show in the JList once the model
	 * is refreshed.
	 */
	List<UserListItem> userData;
	/**
	 * Credential entries that decide each user's icon, sort order and title group; lookups match
	 * on credential name.
	 */
	List<UserCredInfoItem> userCredInfo;
	JPopupMenu userPopup;
	JScrollPane userListingScrollPane;

	/**
	 * Mouse position of the last right-click on the user list, kept until the ads reply arrives
	 * and the popup is shown there.
	 */
	int popupmenux;
	int popupmenuy;

	/**
	 * Map each popup entry back to the advert or room action it was built from; both maps are
	 * cleared whenever the popup is rebuilt.
	 */
	Map<JMenuItem, AdvertItem> popupAdvertMenuMap;
	Map<JMenuItem, RoomActionItem> popupActionMenuMap;

	/**
	 * Thin list model over a list passed in by the caller; it holds that list itself, so direct
	 * changes to it need refresh() before the JList sees them.
	 */
	public class ListModel extends AbstractListModel<UserListItem> {
		List<UserListItem> data = null;

		public ListModel(List<UserListItem> data) {
			this.data = data;

		}

		@Override
		public UserListItem getElementAt(int index) {
			return data.get(index);
		}

		@Override
		public int getSize() {
			return data.size();
		}

		public void clearData() {
			int len = data.size();
			data.clear();
			fireIntervalRemoved(this, 0, len);
		}

		public UserListItem getObjectAtRow(int idx) {
			return data.get(idx);
		}

		public void addItem(UserListItem item) {
			data.add(item);
			fireIntervalAdded(this, data.indexOf(item), data.indexOf(item));
		}

		/**
		 * Signals that every row may have changed; used after userData is re-sorted or gets title
		 * rows.
		 */
		public void refresh() {
			fireContentsChanged(this, 0, getSize());
		}

		public void removeItem(UserListItem item) {
			// The index is read before the removal, because the item can no longer be found in the
			// list afterwards.
			int idx = data.indexOf(item);
			data.remove(item);
			fireIntervalRemoved(this, idx, idx);
		}
	}

	/**
	 * Draws each row as a panel with an optional type icon and a label: title rows show their
	 * credential title followed by a colon, other rows the user name with the credential's icon.
	 */
	public class UserListingRenderer implements ListCellRenderer<UserListItem> {
		protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

		@Override
		public Component getListCellRendererComponent(JList<? extends UserListItem> list, UserListItem value, int index,
				boolean isSelected, boolean cellHasFocus) {
			JPanel component = new JPanel();
			JLabel userLabel = new JLabel();
			JLabel serverLabel = new JLabel();
			component.setLayout(new FlowLayout(FlowLayout.LEADING));
			UserCredInfoItem userInfo = getUserCredInfoByName(value.getCredentialName());
			// Only non-title rows whose credential is known get the type slot: FILE users get the
			// folder icon, the rest a blank 16x16 transparent image in that slot.
			if (userInfo != null && !value.isTitle()) {
				if (value.getUserType() == ChatUserType.FILE) {
					serverLabel.setIcon(new ImageIcon(EnvConst.IMG_PATH + "folder.png"));
					component.add(serverLabel);
				} else {
					serverLabel.setIcon(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB_PRE)));
					component.add(serverLabel);
				}
			}
			if (userInfo != null && !value.isTitle()) {
				userLabel.setIcon(new ImageIcon(EnvConst.IMG_PATH + userInfo.getIconName() + ".png"));
			} else {
				userLabel.setIcon(null);
			}

			if (value.isTitle()) {
				userLabel.setText(value.getCredInfo().getTitle() + ":");
			} else {
				userLabel.setText(value.getUserName());
			}
			// Selection colors go on the panel as well as on both labels, because the panel is the
			// component returned for painting.
			if (isSelected) {
				userLabel.setBackground(list.getSelectionBackground());
				userLabel.setForeground(list.getSelectionForeground());
				serverLabel.setBackground(list.getSelectionBackground());
				serverLabel.setForeground(list.getSelectionForeground());
				component.setBackground(list.getSelectionBackground());
				component.setForeground(list.getSelectionForeground());
			} else {
				userLabel.setBackground(list.getBackground());
				userLabel.setForeground(list.getForeground());
				serverLabel.setBackground(list.getBackground());
				serverLabel.setForeground(list.getForeground());
				component.setBackground(list.getBackground());
				component.setForeground(list.getForeground());
			}
			component.add(userLabel);

			return component;
		}
	}

	public ChatPanel(Integer chatType, String name, SiteInfo site, final ConnManager cm, final ChatClientManager ccm) {
		super(chatType, site, cm, ccm, name, true, true, true, true);
		this.chatType = chatType;
		this.site = site;
		this.cm = cm;
		this.ccm = ccm;
		this.name = name;
		// The send operation is picked once, from the chat type given to the constructor.
		if (getChatType() == ChatType.ROOM.ordinal())
			this.sendRightType = ChatOperations.ChatRoomMessage.ordinal();
		else
			this.sendRightType = ChatOperations.DirectChat.ordinal();
		userPopup = new JPopupMenu();
		popupAdvertMenuMap = new HashMap<>();
		popupActionMenuMap = new HashMap<>();
		JPanel textPane = new JPanel(new BorderLayout());

		JPanel filler = new JPanel();
		filler.setBackground(Color.WHITE);
		textPane.add(filler, BorderLayout.CENTER);

		outputTextPane = new JTextPane();
		outputTextPane.setEditorKit(new WrapEditorKit());
		outputTextPane.setMargin(new Insets(0, 10, 0, 10));
		outputTextPane.setEditable(false);
		outputTextPane.setFont(EnvConst.ChatFont);
		outputTextScrollPane = new JScrollPane();
		outputTextScrollPane.setViewportView(outputTextPane);
		outputTextScrollPane.setViewportBorder(null);
		outputTextScrollPane.setBorder(null);
		DefaultCaret caret = (DefaultCaret) outputTextPane.getCaret();
		// With NEVER_UPDATE, appending text neither moves the caret nor scrolls the log; scrolling
		// is left to the document listener added below.
		caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		Document document = outputTextPane.getDocument();
		document.addDocumentListener(new ScrollingDocumentListener());

		textPane.add(outputTextScrollPane);

		userData = new ArrayList<UserListItem>();
		userCredInfo = new ArrayList<UserCredInfoItem>();
		// The model and the lookup methods share userData rather than holding copies.
		model = new ListModel(userData);
		userListing = new JList<UserListItem>(model);
		userListing.setCellRenderer(new UserListingRenderer());
		userListing.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		userListingScrollPane = new JScrollPane(userListing);
		// The log sits on the left and the user list on the right; the resize listener below
		// places the divider.
		final JSplitPane mainpanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, textPane, userListingScrollPane);

		outTextField = new JTextPane();
		outTextField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		outTextField.setFont(EnvConst.ChatFont);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BorderLayout());
		inputPanel.add(outTextField, BorderLayout.CENTER);

		sendTextBtn = new JButton("Send");
		Box verticalBox = Box.createVerticalBox();
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(sendTextBtn);
		verticalBox.add(Box.createVerticalGlue());
		inputPanel.add(verticalBox, BorderLayout.EAST);

		JPanel displayPanel = new JPanel();
		displayPanel.setLayout(new BorderLayout());
		displayPanel.add(mainpanel);
		displayPanel.add(inputPanel, BorderLayout.SOUTH);
		add(displayPanel);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				// Keeps the user list about 175 pixels wide on every resize: for a width of 800,
				// no right inset and a 5-pixel divider, the divider goes to 620.
				mainpanel.setDividerLocation(mainpanel.getSize().width - mainpanel.getInsets().right
						- mainpanel.getDividerSize() - 175);
			}
		});

		addListeners();
	}

	void addListeners() {
		addInternalFrameListener(new InternalFrameAdapter() {

			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				// Closing a room sends a room exit for it; any other chat is only removed through
				// the client manager.
				if (getChatType() == ChatType.ROOM.ordinal()) {
					ccm.sendRoomExit(getName());
				} else
					ccm.removeRoom(getName());

					}

			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				ccm.movePanelToFront(ChatPanel.this);
			}

		});

		userListing.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				if (SwingUtilities.isRightMouseButton(event)) {
					// Popup entries are requested only in rooms, for the currently selected user;
					// the reply is handled by addToUserPopoup.
					if (chatType == ChatType.ROOM.ordinal()) {
						UserListItem selItem = userListing.getSelectedValue();

						if (selItem != null) {
							// Request the right-click menu entries for the selected user

							popupmenux = event.getX();
							popupmenuy = event.getY();

							// The request is serialized into memory first, so it can be handed to
							// the client's write as one ByteBuffer.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(baos);
							UserMessage msg = new UserMessage(ChatOperations.RequestUserAds.ordinal(), name,
									selItem.getUserName());

							try {
								msg.write(dos);
								ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
								ccm.getClient().write(buffer);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

			@Override
			public void mouseClicked(MouseEvent event) {
				if (SwingUtilities.isLeftMouseButton(event)) {
					if (event.getClickCount() == 2) {
						UserListItem selItem = userListing.getSelectedValue();
						// Double-clicking another user requests a direct chat with them; a
						// double-click on your own nickname does nothing.
						if (selItem != null && !selItem.getUserName().equals(site.getNickname())) {
							ccm.sendDirectChatTabRequest(selItem.getUserName(), site);
						}
					}
				}
			}
		});

		KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		String bindingKey = enterKeyStroke.toString();
		int condition = JComponent.WHEN_FOCUSED;
		InputMap inputMap = outTextField.getInputMap(condition);
		ActionMap actionMap = outTextField.getActionMap();

		// Binding Enter on the focused input replaces its default newline insertion, so Enter
		// sends instead; sendTextFieldMsg adds the newline to the sent text.
		inputMap.put(enterKeyStroke, bindingKey);
		actionMap.put(bindingKey, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendTextFieldMsg();
			}
		});

		sendTextBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendTextFieldMsg();
			}
		});

		outTextField.addKeyListener(new KeyAdapter() {
		});
	}

	public List<UserCredInfoItem> getUserCredInfo() {
		return userCredInfo;
	}

	public void setUserCredInfo(List<UserCredInfoItem> userCredInfo) {
		this.userCredInfo = userCredInfo;
		reloadData();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public JPopupMenu getUserPopup() {
		return userPopup;
	}

	public void setUserPopup(JPopupMenu userPopup) {
		this.userPopup = userPopup;
	}

	/**
	 * Rebuilds the user popup from a RequestUserAds reply and opens it at the stored click
	 * position, so it relies on a right-click having set popupmenux and popupmenuy first.
	 */
	public void addToUserPopoup(ChatRoomUserAdResponseMessage userActions) {
		JPopupMenu usermenu = getUserPopup();

		usermenu.removeAll();
		popupAdvertMenuMap.clear();
		popupActionMenuMap.clear();
		JMenuItem tempItem;

		for (final AdvertItem ad : userActions.getAds()) {
			tempItem = new JMenuItem();
			tempItem.setText(ad.getDisplayName());
			tempItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Register the advertised site as a file client
					JMenuItem selMenu = (JMenuItem) event.getSource();
					// Adds the site under its group, creating the group on first use, and then
					// registers it with the connection manager as a file client.
					SiteInfo tempSite = new SiteInfo(popupAdvertMenuMap.get(selMenu));
					tempSite.isActive = true;
					SiteInfo group = cm.fileSiteGroups.getGroupByName(tempSite.groupName);
					if (group == null) {
						group = cm.fileSiteGroups.createGroup(tempSite.groupName);
					}

					group.root = cm.fileSiteGroups;
					group.addSite(tempSite.groupName, tempSite);
					cm.addClientSite(NavType.FILE_CLIENT, tempSite);
				}
			});
			popupAdvertMenuMap.put(usermenu.add(tempItem), ad);
		}

		for (final RoomActionItem action : userActions.getActions()) {
			tempItem = new JMenuItem();
			tempItem.setText(action.getDisplayName());
			tempItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Sends the action's code with this chat's name and the action's target user,
					// serialized the same way as the ads request.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					try {
						UserMessage outputmsg = new UserMessage(action.getCode(), getName(), action.getUser());
						outputmsg.write(dos);

						ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
						ccm.getClient().write(buffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			popupActionMenuMap.put(usermenu.add(tempItem), action);
		}
		usermenu.show(userListing, popupmenux, popupmenuy);
	}

	/**
	 * Sends only when a client exists and is connected; otherwise an error dialog is shown and the
	 * typed text stays in the field.
	 */
	public void sendTextFieldMsg() {
		//test for connection - popup error and do nothing if connection is not OK
		if(ccm.getClient() != null && ccm.getClient().isConnected()){
		// A newline is appended so each sent message ends its own line in the log.
		ChatMsgSender.SendChatMessage(ccm.getClient(), sendRightType, name, outTextField.getText() + "\n");
		outTextField.setText("");
	}
		else{
			JOptionPane.showMessageDialog(this, "Can't send message, client is not Connected", "Invalid Operation", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void addMessage(ChatMessage message) {
		String outmsg = "";

		// Only the first part of a message carries the "name : " prefix; later parts are appended
		// without it.
		if (message.isFirst())
			outmsg = message.getUserName() + " : ";
		addMessage(outmsg + message.getChatText(), message.getOperation());
	}

	public void addRoomStatusMsg(UserListItem message) {
		// Builds the user name followed by the text mapped for the operation code and a newline,
		// and colors it by that same code.
		String outmsg = ChatRoomMsgType.messageMap.get(message.getOperation()) + "\n";
		addMessage(message.getUserName() + outmsg, message.getOperation());
	}

	public void addRoomUserStatusMsg(UserCodeMessage message) {
		String outmsg = ChatRoomMsgType.messageMap.get(message.getCode()) + "\n";
		addMessage(message.getUserName() + outmsg, message.getCode());
	}

	/**
	 * Appends the text at the end of the log, in the color mapped to msgType.
	 */
	public void addMessage(String message, Integer msgType) {
		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setForeground(set, ChatMsgTypeColorMap.colorMap.get(msgType));

		Document doc = outputTextPane.getStyledDocument();

		try {
			doc.insertString(doc.getLength(), message, set);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		revalidate();
		repaint();
	}

	/**
	 * Adds the row, re-sorts and re-titles the list, and then prints a join notice only for users
	 * flagged as new.
	 */
	public void addUser(UserListItemWithJoinType message) {
		userData.add(message);
		reloadData();
		if (message.getIsNew()) {
			addRoomStatusMsg(message);
		}
	}

	/**
	 * Linear search that skips title rows, because those copy the name of the user they precede;
	 * returns the first match or null.
	 */
	public UserListItem getUserElementByName(String username) {
		for (UserListItem item : userData) {
			if (!item.isTitle()) {
				if (item.getUserName().equals(username)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Unknown names are ignored: nothing is removed and no notice is printed.
	 */
	public void removeUser(UserCodeMessage message) {
		UserListItem foundItem = getUserElementByName(message.getUserName());

		if (foundItem != null) {
			userData.remove(foundItem);
			reloadData();
			addRoomUserStatusMsg(message);
		}
	}

	/**
	 * Updates the first matching non-title row only; the list is not refreshed here.
	 */
	public void setUserTypeByName(UserListItem input) {
		for (UserListItem item : userData) {
			if (!item.isTitle()) {
				if (item.getUserName().equals(input.getUserName())) {
					item.setUserType(input.getUserType());
					break;
				}
			}
		}

	}

	/**
	 * Title rows are stripped first, so sorting and re-titling start from users only. With no
	 * credential info, rows stay unsorted and untitled, but the list is still refreshed.
	 */
	public void reloadData() {
		removeTitles();
		if (userCredInfo.size() > 0) {
			addUserCredInfoToRoomUsers();
			Collections.sort(userCredInfo);
			Collections.sort(userData);

			if (getChatType() == ChatType.ROOM.ordinal())
				addTitles();
		}

		model.refresh();
		userListing.updateUI();
	}

	private void removeTitles() {
		// loop thru userData and remove items marked as title
		int i = 0;
		// The index advances only when nothing is removed, because a removal shifts the next row
		// into the current position.
		while (i < userData.size()) {
			UserListItem item = userData.get(i);
			if (item.isTitle())
				userData.remove(item);
			else
				i++;
		}
	}

	/**
	 * Each row gets the entry matching its credential name, or null when there is none.
	 */
	public void addUserCredInfoToRoomUsers() {
		for (UserListItem userListItem : userData) {
			userListItem.setCredInfo(getUserCredInfoByName(userListItem.getCredentialName()));
		}
	}

	/**
	 * Expects userData sorted. Inserts one title row before the first user of each order group whose
	 * title differs from the previous one. Rows whose credential has no entry in userCredInfo sort
	 * last and get no title.
	 */
	public void addTitles() {
		String prevTitle = null;
		// Based on userCredInfo grouping, find group changes and add title to
		// userData array if it doesn't already exist
		// need to iterate thru every item in group and add
		int i = 0;
		// Starting below every order, so the leading group gets its title row too.
		int prevOrder = Integer.MIN_VALUE;
		// Worked case: users with orders 1, 1, 2 and titles Ops, Ops, Guests. At i=0 an Ops title
		// row is inserted and i moves to the first user, which now matches prevOrder and is
		// passed. The second user is passed too, and a Guests title is inserted before the third.
		// The result is the Ops title, two users, the Guests title and one user.
		while (i < userData.size()) {
			UserListItem item = userData.get(i);
			UserCredInfoItem curItem = getUserCredInfoByName(item.getCredentialName());
			if (curItem == null) {
				i++;
				continue;
			}
			int curOrder = curItem.getOrder();
			String curTitle = curItem.getTitle();
			if (curOrder != prevOrder) {
				prevOrder = curOrder;
				// A new order whose title equals the previous title gets no new row, so orders
				// that share a title fall under one heading.
				if (!item.isTitle()) {
					if (prevTitle == null || !prevTitle.equals(curTitle)) {
						// insert a new title here
						userData.add(i, new UserListItem(item.getOperation(), item.getTarget(), item.getUserName(),
								item.getUserType(), item.getCredentialName(),
								getUserCredInfoByName(item.getCredentialName()), true));
						i++;
					} else {
						// just pass
						i++;
					}
				} else {
					// need to check next item, if item+1 is null then the
					// current item is a title with no users
					if (userData.size() > i + 1) {
						// peek the next item
						UserListItem nextItem = userData.get(i + 1);
						int nextOrder = nextItem.getCredInfo().getOrder();
						// An existing title row is dropped when it is the last row or the next row
						// has another order; model.removeItem edits userData itself, so i stays
						// put and the next row slides into place.
						if (curOrder != nextOrder) {
							model.removeItem(item);
						}
					} else if (userData.size() == i + 1) {
						model.removeItem(item);
					} else {
						i++;
					}
				}
				prevTitle = curTitle;
			} else
				i++;
		}
	}

	/**
	 * Linear scan over userCredInfo that returns the first match by credential name, or null; the
	 * renderer calls it for every painted row.
	 */
	public UserCredInfoItem getUserCredInfoByName(String credName) {
		for (UserCredInfoItem item : userCredInfo) {
			if (item.getCredName().equals(credName))
				return item;
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		return false;
	}
}
