/*
 * Runs one chat-site window: it connects a SocketChannel to the site's host, logs in, and then
 * hands the channel to a ChatClient running on a thread pool. It also keeps a desktop pane of chat
 * panels: the server panel, room panels and direct-chat panels, all tracked in the rooms list.
 * Outgoing requests (join, direct chat, exit, manage, advertise) are each written into a byte
 * array with DataOutputStream, wrapped in a ByteBuffer and written straight to the channel. Each
 * change to rooms is followed by reloadNavList, which rebuilds the tab bar, and most are followed
 * by repositioning the frames through the current tile setting.
 */
package com.mibevia.client.managers;

import com.mibevia.client.clients.ChatClient;
import com.mibevia.client.handlers.client.base.ClientHandler;
import com.mibevia.client.ui.dialogs.ChatFavoritesDialog;
import com.mibevia.client.ui.dialogs.ChatRoomSearchDialog;
import com.mibevia.client.ui.panels.ChatClientMainPanel;
import com.mibevia.client.ui.panels.ChatPanel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.client.ui.panels.InProgressFrame;
import com.mibevia.consts.EnvConst;
import com.mibevia.consts.FailureType;
import com.mibevia.consts.NetworkConsts;
import com.mibevia.entities.ConnType;
import com.mibevia.entities.FavRoomInfo;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ChatType;
import com.mibevia.enums.NavType;
import com.mibevia.enums.TierType;
import com.mibevia.managers.AbstractManager;
import com.mibevia.managers.helpers.ScreenTileObj;
import com.mibevia.managers.helpers.TileMenuItems;
import com.mibevia.messages.ChatMessage;
import com.mibevia.messages.Message;
import com.mibevia.messages.RoomLoginMessage;
import com.mibevia.messages.ServerLoginMessage;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.messages.UserMessage;
import com.mibevia.utils.net.IPGetter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class ChatClientManager extends AbstractManager
{
	/**
	 * Fixed pool of 100 threads; after a successful login the ChatClient is submitted here, and
	 * the pool is shut down when this frame closes.
	 */
	ExecutorService threadPool = Executors.newFixedThreadPool(100);

	/**
	 * Client that runs on the pool once login succeeds; handleDisconnect calls its stopIdleThread
	 * before closing the channel.
	 */
	ChatClient<? extends Message, ? extends ClientHandler> worker;

	ConnManager parent;

	/**
	 * Reference to this manager, so the anonymous listeners can reach it without writing
	 * ChatClientManager.this.
	 */
	ChatClientManager ccm;
	
	/**
	 * Maximized frame inside the desktop pane, shown or hidden through setInProgress;
	 * runChannelClientWorker always hides it when it finishes.
	 */
	InProgressFrame InProgress;

	/**
	 * Favorite rooms for this site. The same list is given to each ChatFavoritesDialog, and login
	 * reads it to auto-join rooms.
	 */
	List<FavRoomInfo> favorites;

	/**
	 * Set to true only after the server answers a login with code 0. It controls whether the
	 * Connect action starts a new attempt.
	 */
	boolean isConnected;

	public JDesktopPane desktopPane;
	
	/**
	 * Second toolbar row, with one tab per entry in rooms; reloadNavList rebuilds it from scratch.
	 */
	public JMenuBar navMenuBar;
	JMenu tempmenu = null;

	public TileMenuItems tileMenus;

	ActionListener connectAction;

	/**
	 * Channel to the site; it stays null until the first connect attempt opens it.
	 */
	SocketChannel client;

	SocketAddress address;

	public SiteInfo site;

	public ChatClientMainPanel mainServerPanel;
	
	/**
	 * Every panel in the desktop pane, the server panel included. Tiling, selection by recentIndex
	 * and the tab bar all read this list.
	 */
	public List<ChatTypePanel> rooms = new ArrayList<ChatTypePanel>();
	
	JMenuBar menubar;

	JButton connectBtn;

	JButton favoritesBtn;
	JButton searchBtn;
	JButton manageRoomBtn;
	JButton advertBtn;

	JMenu searchMenu;
	JMenu favoritesMenu;

	JTextArea ta;

	ChatRoomSearchDialog chatroomSearchDlg;

	public TileMenuItems getTileMenus()
	{
		return tileMenus;
	}

	/**
	 * Sends a JoinRoom request with the room credentials. If the channel is missing or closed, it
	 * shows an error dialog and sends nothing.
	 */
	public void sendRoomTabRequest(String roomname, String username, String password,SiteInfo siteInfo)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		RoomLoginMessage msg = new RoomLoginMessage(ChatOperations.JoinRoom.ordinal(), roomname, username, password);
		try
		{
			msg.write(dos);
			ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());

			try
			{
				// This check keeps a join attempted before connecting, or after disconnecting,
				// from writing to a null or closed channel.
				if (client != null && client.isConnected())
				{
					client.write(buffer);
				}
				else
				{
					JOptionPane.showMessageDialog(this, "Can't Join Room, youre not Connected","Invalid Operation", JOptionPane.ERROR_MESSAGE);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (EOFException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Asks the server to open a direct chat with remoteUsername. The sender is this site's user
	 * nickname and the message text is empty.
	 */
	public void sendDirectChatTabRequest(String remoteUsername,SiteInfo siteInfo)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		ChatMessage msg = new ChatMessage(ChatOperations.InitDirectChat.ordinal(),remoteUsername, site.getUser().getNickName(), "", true);
		try
		{
			msg.write(dos);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());

		try
		{
			if (client != null && client.isConnected())
			{
				client.write(buffer);
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Can't Join Room, you're not Connected","Invalid Operation", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a chat panel on the desktop's layer 1 and brings it to the front. It registers the
	 * panel in rooms and then re-tiles.
	 */
	public ChatPanel addRoomPanel(Integer chatType, String roomname, SiteInfo siteInfo)
	{
		ChatPanel panel = new ChatPanel(chatType, roomname, siteInfo, parent, this);
		desktopPane.add(panel, new Integer(1));
		panel.setVisible(true);
		panel.setIconifiable(true);
		panel.toFront();
		rooms.add(panel);
		
		// reloadNavList sorts rooms by chat type to build the tabs; the later Collections.sort
		// then puts the list back into ChatTypePanel's own ordering, which tiling uses.
		reloadNavList();
		
		Collections.sort(rooms);
		
		tileMenus.curTileSetting.positionFrames();
		return panel;
	}
	
	public SocketChannel getClient()
	{
		return client;
	}

	/**
	 * Counter that starts at 1. Each call to movePanelToFront raises it, so the panel holding the
	 * current value is the one selected.
	 */
	int mostRecentIndex = 1;
	
	/**
	 * Builds the window as three GridBag rows: an action toolbar, the room tab bar and the desktop
	 * pane. The server panel is created and listed before the first reloadNavList, so it always
	 * has a tab.
	 */
	public ChatClientManager(SiteInfo site, final ConnManager cm, List<FavRoomInfo> favorites)
	{
		super("Site: " + site.getName(), TierType.CLIENT);

		chatroomSearchDlg = new ChatRoomSearchDialog(cm, this, "Search Rooms In: " + site.getName(), site);
		isConnected = false;
		addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameActivated(InternalFrameEvent e)
			{
			}

			// Closing the frame closes any open channel and shuts down the pool. It also removes
			// this manager from the ConnManager and marks the site inactive.
			public void internalFrameClosing(InternalFrameEvent e)
			{
				//If a client is connected upon closing the ChatClientManager, be sure to disconnect
				try
				{
					if (client != null && client.isConnected())
						client.close();
					threadPool.shutdown();
					cm.removeManagers(NavType.CHAT_CLIENT, ChatClientManager.this);
					site.isActive = false;
				}
				catch (IOException e2)
				{
				}
			}
		});

		this.setFrameIcon(new ImageIcon(EnvConst.IMG_PATH + "group.png"));

		navMenuBar = new JMenuBar();
		
		Dimension pSize = new Dimension(200, 100);
		Dimension mSize = new Dimension(100, 100);

		name = site.getName();
		desktopPane = new JDesktopPane();
		desktopPane.setBackground(Color.GRAY);
		desktopPane.setOpaque(true);
		desktopPane.setPreferredSize(pSize);
		desktopPane.setMinimumSize(mSize);

		this.parent = cm;

		this.favorites = favorites;

		this.site = site;
		ccm = this;

		setBounds(50, 50, 300, 300);

		Container contentPane = getContentPane();
		menubar = new JMenuBar();

		// startItem and stopItem are fields from AbstractManager. Registering them with
		// addConnStatuses lets updateConnStatuses enable or disable them as the connection state
		// changes.
		startItem = new JButton(new ImageIcon(EnvConst.IMG_PATH + "connect.png"));
		((JButton) startItem).setToolTipText("Connect");
		((JButton) startItem).addActionListener(getConnectionAction());
		menubar.add(startItem);

		stopItem = new JButton(new ImageIcon(EnvConst.IMG_PATH + "disconnect.png"));
		((JButton) stopItem).setToolTipText("Disconnect");
		((JButton) stopItem).addActionListener(getDisconnectAction());
		menubar.add(stopItem);
		addConnStatuses(new StatusItems(startItem, stopItem));

		JButton searchBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "Search.png"));
		searchBtn.setToolTipText("Search");
		searchBtn.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				chatroomSearchDlg.pack();	
				chatroomSearchDlg.setLocationRelativeTo(ccm);
				chatroomSearchDlg.setVisible(true);
			}
		});
		menubar.add(searchBtn);

		favoritesBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "Star.png"));
		favoritesBtn.setToolTipText("Favorites");
		favoritesBtn.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				new ChatFavoritesDialog(site, cm, ccm, "Favorite Rooms", favorites);
			}
		});
		menubar.add(favoritesBtn);

		manageRoomBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "cog.png"));
		manageRoomBtn.setToolTipText("Manage Room");
		manageRoomBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Only a ROOM panel sends ManageRoom. With no selected panel, or no channel,
					// the exception is swallowed by the empty catch and nothing is sent.
					if(getSelectedRoom().getChatType() == ChatType.ROOM.ordinal())
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
	
						Message message = new Message(ChatOperations.ManageRoom.ordinal(), getSelectedRoom().getName());
						message.write(dos);
	
						ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
						
						ccm.getClient().write(buffer);
					}
				} catch(Exception e) {}
			}
		});		
		menubar.add(manageRoomBtn);
		
		advertBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "folder_link.png"));
		advertBtn.setToolTipText("Advertise");
		advertBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Same pattern as Manage Room, but it asks for GetSelfRoomFileAds for the
					// selected room.
					if(getSelectedRoom().getChatType() == ChatType.ROOM.ordinal())
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
	
						Message message = new Message(ChatOperations.GetSelfRoomFileAds.ordinal(), getSelectedRoom().getName());
						message.write(dos);
	
						ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
						
						ccm.getClient().write(buffer);
					}
				} catch(Exception ex) {}
			}
		});		
		menubar.add(advertBtn);
		
		// Tiling works on the same rooms list that this class changes, so every add or remove is
		// seen on the next positionFrames.
		tileMenus = new TileMenuItems(menubar, new ScreenTileObj<ChatTypePanel>(desktopPane, rooms, ScreenTileObj.TileType.MAX));

		// Re-tiles the panels whenever this frame is resized.
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				tileMenus.curTileSetting.positionFrames();
			}
		});
		
		GridBagConstraints c = new GridBagConstraints();
		JPanel mainLayout = new JPanel(new GridBagLayout());
		
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		mainLayout.add(menubar,c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 1;
		mainLayout.add(navMenuBar,c);
		
		// Only the desktop row gets weights of 1.0, so it takes all extra space while the two
		// toolbars stay at their preferred height.
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		
		InProgress = new InProgressFrame();
		desktopPane.add(InProgress, new Integer(1));
		InProgress.setVisible(false);
		InProgress.setIconifiable(true);
		InProgress.toFront();
		
		// The server panel is built with ChatType.SERVER, and resetFields keeps that type, so it
		// survives a disconnect.
		mainServerPanel = new ChatClientMainPanel(ChatType.SERVER.ordinal(), site.getName(), site, parent, this);
		desktopPane.add(mainServerPanel, new Integer(1));
		rooms.add(mainServerPanel);
		mainServerPanel.setVisible(true);
		mainServerPanel.setIconifiable(true);
		mainServerPanel.toFront();
		try
		{
			mainServerPanel.setMaximum(true);
			InProgress.setMaximum(true);
		}
		catch (PropertyVetoException e1)
		{
			e1.printStackTrace();
		}

		mainLayout.add(desktopPane,c);
		contentPane.add(mainLayout);

		reloadNavList();
	}

	/**
	 * Marks the panel as most recently used by giving it the next counter value. For example, when
	 * the counter is 3 the panel gets 4 and becomes the one getSelectedRoom returns.
	 */
	public void movePanelToFront(ChatTypePanel panel)
	{
		panel.recentIndex = ++mostRecentIndex;	
		Collections.sort(rooms);
	}
	
	public SiteInfo getSite()
	{
		return site;
	}

	public void setSite(SiteInfo site)
	{
		this.site = site;
	}

	/**
	 * Returns the panel whose recentIndex equals mostRecentIndex, or null if none does.
	 */
	public ChatTypePanel getSelectedRoom()
	{
		for(ChatTypePanel frame : rooms)
		{
			if(frame.recentIndex == mostRecentIndex)
			{
				return frame;
			}
		}
		return null;
	}
	
	/**
	 * Finds a panel by exact name. It returns the first match, or null if there is none.
	 */
	public ChatTypePanel getPanelByName(String name)
	{
		for(ChatTypePanel panel : rooms)
		{
			if(panel.getName().equals(name))
			{
				return panel;
			}
		}
		return null;
	}
		
	/**
	 * Runs the connection off the event thread. The published status text is added to the server
	 * panel on the event thread through process.
	 */
	class ConnectionRunner extends SwingWorker<Integer, String>
	{
		@Override
		protected Integer doInBackground() throws Exception
		{
			publish("Connecting...");
			runChannelClientWorker();
			return null;
		}

		public void process(List<String> vals)
		{
			for (String val : vals)
			{
				mainServerPanel.addMessage("Server: ", val, ChatOperations.ServerStatus.ordinal());
			}
		}
	}

	/**
	 * Connects and logs in with this sequence: write the login, read the server's int reply, then
	 * either start the ChatClient or report the failure code. Every path ends in the finally
	 * block, which hides the progress frame.
	 */
	public void runChannelClientWorker()
	{
		// The login message carries the site user's credentials, the client version constant, the
		// CHAT_SITE connection type, the nickname and the local and remote addresses.
		ServerLoginMessage login = new ServerLoginMessage(ChatOperations.Login.ordinal(), "Server", site.getUser().getUsername(), site.getUser().getPassword(), EnvConst.LPDC_VERSION, ConnType.CHAT_SITE.ordinal(),site.getUser().getNickName(),IPGetter.getLocalAddress(),IPGetter.getRemoteIpAddress());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			login.write(dos);
		}
		catch (EOFException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());

		try
		{
			// Connect to remote server via a socket channel object
			address = new InetSocketAddress(site.getHost(), site.getPort());
			// SocketChannel.open returns a channel in blocking mode, so the read loop below waits
			// for data.
			client = SocketChannel.open(address);

			try
			{
				// write to channel buffer
				client.write(buffer);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

			ByteBuffer portBuff = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);
			int bytesread = 0;
			int newport = 0;

			// Reads until at least one byte arrives or the stream ends. If the stream ends first,
			// the flipped buffer is empty, getInt throws, and the generic catch reports that the
			// host was not found.
			while ((bytesread = client.read(portBuff)) != -1)
			{
				if (bytesread > 0)
				{
					break;
				}
			}
			portBuff.flip();

			// The first four bytes of the reply are the status code: 0 means the login was
			// accepted, and any other value is a failure code.
			newport = portBuff.getInt();

			if (newport == 0)
			{
				worker = new ChatClient(parent, this, client, site);
				threadPool.submit(worker);
				isConnected = true;
				updateConnStatuses(isConnected);
				
				mainServerPanel.addMessage("Server: ", "Connected!", ChatOperations.ServerStatus.ordinal());
				
				// Autojoin if true
				for (FavRoomInfo fav : favorites)
				{
					// After connecting, each favorite marked auto-join gets a JoinRoom request
					// right away.
					if (fav.isAutoJoin())
					{
						sendRoomTabRequest(fav.getRoomname(), fav.getUsername(), fav.getPassword(),site);
					}
				}

				// This return skips the reset to disconnected below, which only the failure path
				// reaches.
				return;
			}
			else
			{
				String invalidMsg = null;

				try
				{
					// Turns the nonzero code into text for the server panel and closes the
					// channel.
					invalidMsg = FailureType.getMessage(newport);
					mainServerPanel.addMessage("Server: ", invalidMsg, ChatOperations.ServerStatus.ordinal());
					client.close();
				}
				catch (IOException e1)
				{
				}
			}

			isConnected = false;
			updateConnStatuses(isConnected);
		}
		catch (IOException ex)
		{
			// Failures to resolve or connect, and any other exception, show the same message.
			// isConnected is left unchanged.
			mainServerPanel.addMessage("Server: ", "Remote host not found.", ChatOperations.ServerStatus.ordinal());
		}
		catch (Exception ex)
		{
			mainServerPanel.addMessage("Server: ", "Remote host not found.", ChatOperations.ServerStatus.ordinal());
		}
		finally
		{
			setInProgress(false);
		}
	}
	
	public void setInProgress(boolean inProgress)
	{
		InProgress.setVisible(inProgress);
	}

	public ChatRoomSearchDialog getChatroomSearchDlg()
	{
		return chatroomSearchDlg;
	}

	/**
	 * Sends ExitRoom with the site nickname. Unlike the join requests, it writes without checking
	 * the connection first.
	 */
	public void sendRoomExit(String roomname)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		UserMessage msg = new UserMessage(ChatOperations.ExitRoom.ordinal(), roomname, site.getNickname());
		try
		{
			msg.write(dos);
			ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
			try
			{
				client.write(buffer);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (EOFException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	}

	public ActionListener getConnectionAction()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (isConnected == false)
				{
					// A SwingWorker runs only once, so each click creates a new ConnectionRunner.
					// Clicks while connected do nothing.
					new ConnectionRunner().execute();
				}
			}
		};
	}

	public ActionListener getDisconnectAction()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				handleDisconnect();
			}

		};
	}

	/**
	 * Stops the ChatClient and closes the channel. It then marks the manager disconnected and
	 * removes every room and direct panel.
	 */
	public void handleDisconnect()
	{
		try
		{
			worker.stopIdleThread();
			client.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		isConnected = false;
		
		ccm.updateConnStatuses(isConnected);
		resetFields();
		mainServerPanel.addMessage("Server: ", "Disconnected.", ChatOperations.ServerStatus.ordinal());
		this.updateUI();
	}

	/**
	 * Removes every panel that is not the server panel, first from the desktop and then from the
	 * list, so only the server tab is left.
	 */
	public void resetFields()
	{
		try
		{
			for (ChatTypePanel panel : rooms)
			{
				if (panel.getChatType() != ChatType.SERVER.ordinal())
				{
					desktopPane.remove(panel);					
				}
			}
		}
		catch (IndexOutOfBoundsException e)
		{
		}
		
		// The index moves forward only when a panel is kept, so no panel is skipped after a
		// removal. For example, [S, R1, R2] becomes [S, R2] and then [S], with i staying at 1.
		int i = 0;
		while (i < rooms.size())
		{
			if (rooms.get(i).getChatType() != ChatType.SERVER.ordinal())
			{
				rooms.remove(i);
			}
			else
			{
				i++;
			}
		}
		reloadNavList();
	}

	/**
	 * Closes the panel named in msg.getTarget(), if one is open, and removes it from rooms.
	 */
	public void closeRoomTab(UserCodeMessage msg)
	{
		ChatTypePanel roomFound = getPanelByName(msg.getTarget());
		if (roomFound != null)
		{
			desktopPane.remove(roomFound);
			removeRoom(msg.getTarget());
			reloadNavList();
			
			// A status line goes to the server panel for every code except ExitRoom.
			if(msg.getCode() != ChatOperations.ExitRoom.ordinal())
			{
				mainServerPanel.addRoomUserStatusMsg(msg);
			}
			
			this.updateUI();
		}
	}

	/**
	 * Removes the first panel with a matching name. The break stops the loop right after the list
	 * changes.
	 */
	public void removeRoom(String roomname)
	{
		for(ChatTypePanel cp : rooms)
		{
			if(cp.getName().equals(roomname))
			{
				rooms.remove(cp);
				break;
			}
		}
		
		reloadNavList();
	}
	
	public boolean isConnected()
	{
		return isConnected;
	}

	/**
	 * Tab for one panel. Its icon shows the panel's chat type, and clicking it makes that panel
	 * the selected one and re-tiles.
	 */
	class ChatPanelMenuItem<S extends ChatTypePanel> extends JMenu
	{
		S panel;
		
		public ChatPanelMenuItem(String name,final S panel)
		{
			super(name);
			setBorder(BorderFactory.createRaisedBevelBorder());
			this.panel=panel;
			
			if(panel.getChatType() == ChatType.SERVER.ordinal())
			{
				setIcon(new ImageIcon(EnvConst.IMG_PATH + "application_view_list.png"));
			}
			else if(panel.getChatType() == ChatType.DIRECT.ordinal())
			{
				setIcon(new ImageIcon(EnvConst.IMG_PATH + "user.png"));
			}
			else if(panel.getChatType() == ChatType.ROOM.ordinal())
			{
				setIcon(new ImageIcon(EnvConst.IMG_PATH + "group.png"));
			}
			
			this.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					movePanelToFront(panel);
					tileMenus.curTileSetting.positionFrames();
				}
			});
		}
	}
	
	/**
	 * Rebuilds the tab bar from rooms. It sorts rooms by chat type first, so the tabs are grouped
	 * by type.
	 */
	public void reloadNavList()
	{
		navMenuBar.removeAll();

		Collections.sort(rooms, new RoomTypeCompare());
		
		navMenuBar.updateUI();
		
		
		for(ChatTypePanel panel : rooms)
		{
			ChatPanelMenuItem<ChatTypePanel> tempMenu = new ChatPanelMenuItem<ChatTypePanel>(panel.getName(),panel);
			navMenuBar.add(tempMenu);
			navMenuBar.updateUI();
		}
		
		// With no panels, no tabs are added, so the desktop pane is repainted here.
		if(rooms.size() == 0)
			desktopPane.updateUI();
	}

	/**
	 * Orders panels by ascending chat type value.
	 */
	class RoomTypeCompare implements Comparator<ChatTypePanel>
	{
		public int compare(ChatTypePanel arg0, ChatTypePanel arg1)
		{
			return arg0.getChatType().compareTo(arg1.getChatType());
		} 
	}

}
