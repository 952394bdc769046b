/*
 * Shows a tree of saved sites (root, then groups, then sites) next to a form, and lets the user
 * create, add, edit, remove and launch sites. Every edit changes the shared rootItem in place,
 * rebuilds the tree model through reloadSiteTree and then calls manager.serialize(navType) to save
 * the preferences. Selecting a site copies its values into the form; Apply and Add read them back.
 * Launching hands the selected site to the ConnManager as a chat or file client, chosen by
 * siteManType. Because reloadSiteTree replaces the model and clears the selection, callers
 * reselect a site afterwards with setSelectedSite.
 */
package com.mibevia.client.ui.dialogs;

import com.mibevia.client.managers.ChatClientManager;
import com.mibevia.client.managers.ConnManager;
import com.mibevia.client.managers.FileClientManager;
import com.mibevia.client.ui.domain.ObjectTreeModel;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.ConnType;
import com.mibevia.entities.NavTreeInfo;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.LoginTypes;
import com.mibevia.enums.NavType;
import com.mibevia.managers.AbstractManager;
import com.mibevia.resource.BoxedBoolean;
import com.mibevia.resource.UserInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class SiteManager extends JInternalFrame
{

	/**
	 * Owner frame; used for placement, saving, opening clients and finding the windows already
	 * open for a site.
	 */
	ConnManager manager;
	/**
	 * Created on the first reloadSiteTree call, so that call must run before any listener or
	 * layout touches it.
	 */
	JTree tree;
	
	//Site
	JLabel groupLabel;
	JLabel nameLabel;
	JLabel hostLabel;
	JLabel portLabel;
	JLabel usernameLabel;
	JLabel passwordLabel;
	JLabel nickNameLabel;
	
	JTextField groupField;
	JTextField nameField;
	JTextField hostField;
	JTextField portField;
	JTextField usernameField;
	JTextField passwordField;
	JTextField nickNameField;
	
	JLabel autoJoinLabel;
	JCheckBox autoJoinCbx;
	
	JLabel loginTypeLabel;
	JComboBox loginTypeCombobox;
	/**
	 * Combo box choices; the listener below treats the Guest choice specially.
	 */
	String[] loginTypesArry = new String[] { "Guest", "Normal" };
	
	/**
	 * Root of the site tree. It is the object passed by the caller and is changed in place, so
	 * edits here are what serialize saves.
	 */
	SiteInfo rootItem;
	/**
	 * Picks which client kind a launch or remove targets and which icon a site node gets.
	 */
	ConnType siteManType;
	/**
	 * Passed to serialize and to the manager lookups so they work on the matching navigation list.
	 */
	NavType navType;

	public SiteManager(final ConnManager parent, NavType nType, String iType, ConnType type, final SiteInfo sites)
	{
		super(iType, true, true, true);
		setPreferredSize(new Dimension(530,400));
		navType = nType;
		siteManType = type;
		this.manager = parent;
		rootItem = sites;
		
		if(parent != null)
		{
			// Offsets the frame by a quarter of the parent's size; a parent at (100,100) sized
			// 800x600 puts this frame at (300,250).
			Dimension size = parent.getSize();
			Point loc = parent.getLocation();
			setLocation( loc.x + (size.width/4), loc.y + (size.height/4) );
		}
		
		// Must come before tree.setBorder and the listeners, because it creates the tree.
		reloadSiteTree();
		
		JButton createNew = new JButton("New");
		JButton createSite = new JButton("Add");
		JButton removeSite = new JButton("Remove");
		JButton applySite = new JButton("Apply");
		JButton launchSite = new JButton("Launch");
		
		createNew.setPreferredSize(EnvConst.buttonDim);
		createSite.setPreferredSize(EnvConst.buttonDim);
		removeSite.setPreferredSize(EnvConst.buttonDim);
		applySite.setPreferredSize(EnvConst.buttonDim);
		launchSite.setPreferredSize(EnvConst.buttonDim);
		
		JPanel formPanel = new JPanel(new SpringLayout());
		
		//Group Name
		groupLabel = new JLabel("Group: ", JLabel.TRAILING);
		formPanel.add(groupLabel);
		groupField = new JTextField(10);
		groupField.setMinimumSize( new Dimension(200, 24) );
		groupLabel.setLabelFor(groupField);
		formPanel.add(groupField);
		
		//Site Name
		nameLabel = new JLabel("Name: ", JLabel.TRAILING);
		formPanel.add(nameLabel);
		nameField = new JTextField(10);
		nameField.setMinimumSize( new Dimension(200, 24) );
		nameLabel.setLabelFor(nameField);
		formPanel.add(nameField);
		
		//Host
		hostLabel = new JLabel("Host: ", JLabel.TRAILING);
		formPanel.add(hostLabel);
		hostField = new JTextField(10);
		hostField.setMinimumSize( new Dimension(200, 24) );
		hostLabel.setLabelFor(hostField);
		formPanel.add(hostField);
		
		//Port
		portLabel = new JLabel("Port: ", JLabel.TRAILING);
		formPanel.add(portLabel);
		portField = new JTextField(10);
		portField.setMinimumSize( new Dimension(200, 24) );
		portLabel.setLabelFor(portField);
		formPanel.add(portField);
		
		//Login Type
		loginTypeLabel = new JLabel("Login Type: ", JLabel.TRAILING);
		formPanel.add(loginTypeLabel);
		loginTypeCombobox = new JComboBox(loginTypesArry);
		loginTypeCombobox.setMinimumSize(new Dimension(200, 24) );
		loginTypeLabel.setLabelFor(loginTypeCombobox);
		formPanel.add(loginTypeCombobox);
		
		//Username
		usernameLabel = new JLabel("Username: ", JLabel.TRAILING);
		formPanel.add(usernameLabel);
		usernameField = new JTextField(10);
		usernameField.setMinimumSize( new Dimension(200, 24) );
		usernameLabel.setLabelFor(usernameField);
		formPanel.add(usernameField);
		
		//Password
		passwordLabel = new JLabel("Password: ", JLabel.TRAILING);
		formPanel.add(passwordLabel);
		passwordField = new JTextField(10);
		passwordField.setMinimumSize( new Dimension(200, 24) );
		passwordLabel.setLabelFor(passwordField);
		formPanel.add(passwordField);
		
		//NickName
		nickNameLabel = new JLabel("Nick: ", JLabel.TRAILING);
		formPanel.add(nickNameLabel);
		nickNameField = new JTextField(10);
		nickNameField.setMinimumSize( new Dimension(200, 24) );
		nickNameLabel.setLabelFor(nickNameField);
		formPanel.add(nickNameField);
		
		//Auto join
		autoJoinLabel = new JLabel("Connect on Start");
		formPanel.add(autoJoinLabel);
		autoJoinCbx = new JCheckBox();
		formPanel.add(autoJoinCbx);
	
		
		// Nine label/field pairs make 18 components, laid out as 9 rows by 2 columns.
		SpringUtilities.makeCompactGrid(formPanel, 9, 2, 6, 6, 6, 6);
		
		JPanel formHolderPanel = new JPanel();
		formHolderPanel.setLayout(new BorderLayout());
		// NORTH keeps the form at its preferred height at the top instead of stretching it over
		// the 600 pixel holder.
		formHolderPanel.add(formPanel, BorderLayout.NORTH);
		formHolderPanel.setPreferredSize( new Dimension(300, 600) );
		formHolderPanel.setBorder( BorderFactory.createEmptyBorder(15,15,15,15) );
		
		tree.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		JScrollPane scrollPanel = new JScrollPane(tree);
		
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout( new BorderLayout() );
		contentPanel.add(scrollPanel);
		contentPanel.add(formHolderPanel, BorderLayout.EAST);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new SpringLayout());
		buttonPanel.add(createNew);
		buttonPanel.add(createSite);
		buttonPanel.add(removeSite);
		buttonPanel.add(applySite);
		buttonPanel.add(launchSite);
		
		Box horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(Box.createHorizontalGlue());
		horizontalBox.add(buttonPanel);
		horizontalBox.add(Box.createHorizontalGlue());
		
		SpringUtilities.makeCompactGrid(buttonPanel, 1, 5, 6, 6, 6, 6);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout( new BorderLayout() );
		mainPanel.add(contentPanel);
		mainPanel.add(horizontalBox, BorderLayout.SOUTH);
		
		getContentPane().add(mainPanel);
		

		
		loginTypeCombobox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				final String selItem = (String)loginTypeCombobox.getSelectedItem();
				if(selItem != null)
				{
					// Guest fills both credential fields with Guest and locks them; any other
					// choice unlocks them but keeps the current text.
					if( selItem.equals(LoginTypes.Guest) )
					{
						usernameField.setText("Guest");
						passwordField.setText("Guest");
						usernameField.setEnabled(false);
						passwordField.setEnabled(false);
					}
					else
					{
						usernameField.setEnabled(true);
						passwordField.setEnabled(true);
					}
				}
			}
		});
		
		// Runs after the listener is attached, so the listener, not the field defaults, decides
		// the starting state of the credential fields.
		loginTypeCombobox.setSelectedItem(LoginTypes.Guest);

		
		createNew.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{

				// Remains null when the root is selected; if no group is found for that name, a
				// group named Default is created to hold the new site.
				String groupName = null;
				SiteInfo nodeInfo = (SiteInfo)tree.getLastSelectedPathComponent();
				
				if(nodeInfo == null) return;
				
				if(! nodeInfo.getIsRoot() && nodeInfo.getIsGroup())
					groupName = nodeInfo.getName();
				else if(! nodeInfo.getIsGroup())
					groupName = nodeInfo.getGroupName();
				
				SiteInfo curGroup = rootItem.getGroupByName(groupName);
				if(curGroup == null)
					curGroup = rootItem.createGroup("Default");
				
				UserInfo guest = new UserInfo("Guest", "Guest", "Unnamed", "", "", "", 1024, false);
				// Placeholder site in the chosen group, with Guest login and port 1024; the user
				// edits it afterwards with Apply.
				SiteInfo newSite = new SiteInfo(guest, curGroup.getName(), "New Site", "Unnamed", "", 1024, false, false, false, LoginTypes.Guest, false);
				rootItem.addSite( curGroup.getName(), newSite);
				reloadSiteTree();
				manager.serialize(navType);
			}
		});
		
		createSite.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				
				// Integer.parseInt throws on an empty or non-numeric port, so the listener stops
				// before the group is created and nothing is added.
				int port = Integer.parseInt(portField.getText());
				// The group is looked up by the typed name and created when absent, so typing a
				// new group name also creates that group.
				SiteInfo curGroup = rootItem.getGroupByName(groupField.getText());
				if(curGroup == null)
					curGroup = rootItem.createGroup(groupField.getText());
			
				UserInfo guest = new UserInfo(usernameField.getText(), passwordField.getText(), nickNameField.getText(), "", "", "", port, false);
				SiteInfo newSite = new SiteInfo(guest, groupField.getText(), nameField.getText(), nickNameField.getText(), hostField.getText(), port, false, false, false, (String)loginTypeCombobox.getSelectedItem(), autoJoinCbx.isSelected() );
				rootItem.addSite( groupField.getText(), newSite);
				reloadSiteTree();
				// Selection is restored after the rebuild, because the new model leaves nothing
				// selected.
				setSelectedSite(newSite);
				manager.serialize(navType);
			}
		});
		
		launchSite.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				launchSite();
			}
		});
		
		
		applySite.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				SiteInfo nodeInfo = (SiteInfo)tree.getLastSelectedPathComponent();
				if(nodeInfo != null)
				{
					if(! nodeInfo.getIsRoot())
					{
						if(! nodeInfo.getIsGroup())
						{
							// A bad port throws here, before the site leaves its group.
							int port = Integer.parseInt(portField.getText());
							SiteInfo prevGroup = rootItem.getGroupByName(nodeInfo.getGroupName());
							// A site that is alone in its group and moving elsewhere takes the
							// whole group with it. Moving the only site of A to B removes A. If
							// the group name is unchanged, only the site is removed, so the empty
							// group stays and is found again below.
							if(prevGroup.getSites().size() == 1 && !nodeInfo.getGroupName().equals(groupField.getText()))
								rootItem.removeSite(prevGroup);
							else
								prevGroup.removeSite(nodeInfo);
							
							SiteInfo newSite = new SiteInfo( new UserInfo( usernameField.getText(), passwordField.getText(), nickNameField.getText(), "", "", "", port, false),
									groupField.getText(),
									nameField.getText(),
									nickNameField.getText(),
									hostField.getText(),
									port,
									false,
									false,
									nodeInfo.isActive,
									(String)loginTypeCombobox.getSelectedItem(),
									autoJoinCbx.isSelected() );
							
							SiteInfo newGroup = rootItem.getGroupByName(groupField.getText());
							if(newGroup == null) newGroup = rootItem.createGroup(groupField.getText());
							
							// The new values are copied into the existing node rather than
							// swapping in newSite, so the node keeps its identity for
							// getManagerBySite and for the open windows that refer to it.
							nodeInfo.SetValues(newSite);
							newGroup.sites.add(nodeInfo);
							reloadSiteTree();
							
							// If a window is open for this site, its title and its navigation tree
							// entry are renamed to match the edited name.
							AbstractManager managerInstance = manager.rootNavItem.getManagerBySite( navType, nodeInfo);
							if(managerInstance instanceof ChatClientManager)
							{
								ChatClientManager ccm = (ChatClientManager)managerInstance;

								ccm.setTitle( "Site: " + newSite.getName() );
								ccm.mainServerPanel.setName(newSite.getName());
								ccm.mainServerPanel.setTitle(newSite.getName());
								
								//Update tree name
								ccm.reloadNavList();
								NavTreeInfo navInfo = manager.findTreeInfo( navType, ccm);
								if(navInfo != null)
									navInfo.setName( newSite.getName() );
							}
							else if(managerInstance instanceof FileClientManager)
							{
								FileClientManager fcm = (FileClientManager)managerInstance;
								fcm.setTitle( "Site: " + newSite.getName() );
								NavTreeInfo navInfo = manager.findTreeInfo( navType, fcm);
								if(navInfo != null)
									navInfo.setName( newSite.getName() );
								
							}
							
							setSelectedSite(nodeInfo);
							
							// Repaints the owner's navigation tree so the renamed entry shows.
							manager.navTree.updateUI();
						}
					}
				}
				
				// Runs even when nothing, the root or a group is selected, so the current state is
				// saved in every case.
				manager.serialize(navType); //save changes
			}
		});
		
		removeSite.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				boolean okToRemove = false;
				SiteInfo nodeInfo = (SiteInfo)tree.getLastSelectedPathComponent();

				if(nodeInfo != null)
				{
					if(! nodeInfo.isRoot)
					{
						if(! nodeInfo.isGroup)
						{
								if(nodeInfo.isActive)
								{
									String[] buttons = { "Yes", "No" };
									// showOptionDialog returns the index of the chosen button, so
									// "Yes" at index 0 matches YES_OPTION; "No" is the default
									// button and closing the dialog does not confirm.
									int promptResult = JOptionPane.showOptionDialog(SiteManager.this, "Removing will close the window. Are you sure you want to remove?",
											"Lilypad Desktop Chat",JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null, buttons, buttons[1]);
									if(promptResult == JOptionPane.YES_OPTION)
										okToRemove = true;
								}
								else
									okToRemove = true;
															
								if(okToRemove)
								{
									AbstractManager foundMan = null;
									NavType selNavType = null;

									// Maps this manager's connection type to the client navigation
									// type used to find the window open for the site.
									if( siteManType == ConnType.CHAT_SITE)
										selNavType = NavType.CHAT_CLIENT;
									else if(siteManType == ConnType.FILE_SITE)
										selNavType = NavType.FILE_CLIENT;

									if(selNavType != null)
									{
										foundMan = parent.findManager(selNavType, nodeInfo);
									}

									//Do default close action in the currently open frame.
									if(foundMan != null)
										foundMan.doDefaultCloseAction();
									
									// Cleared before the site is removed, so the node no longer
									// counts as open once it leaves the tree.
									nodeInfo.isActive = false;
									SiteInfo prevGroup  = rootItem.getGroupByName( nodeInfo.groupName );
									
									// As with Apply, removing the last site of a group removes the
									// group from the root as well.
									if(prevGroup.getSites().size() == 1)
										rootItem.removeSite(prevGroup);
									else
										prevGroup.removeSite(nodeInfo);
									
									reloadSiteTree();
									
									//serialize prefs
									manager.serialize(navType);
								}								
							}
						}
					}

			
			}
		});
		
		tree.addMouseListener(new MouseAdapter()
		{
	    	public void mouseClicked(final MouseEvent ev)
	    	{
	    		if(SwingUtilities.isLeftMouseButton(ev))
	    		{
	    			// A left double-click opens the selected site, the same as pressing Launch.
	    			if(ev.getClickCount() == 2)
	    			{
	    				launchSite();
	    			}
	    		}
	    	}
		});
		
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e)
			{
				SiteInfo nodeInfo = (SiteInfo)tree.getLastSelectedPathComponent();
				if(nodeInfo == null) return;
				
				// Only sites fill the form; selecting a group or the root leaves the previous
				// values in place.
				if(! nodeInfo.getIsRoot() )
				{
					if(! nodeInfo.getIsGroup())
					{
						groupField.setText( nodeInfo.getGroupName() );
						nameField.setText( nodeInfo.getName());
						
						hostField.setText( nodeInfo.getHost() );
						portField.setText( Integer.toString( nodeInfo.getPort() ) );
						usernameField.setText( nodeInfo.getUser().getUsername() );
						passwordField.setText( nodeInfo.getUser().getPassword() );
						nickNameField.setText( nodeInfo.getUser().getNickName() );
						loginTypeCombobox.setSelectedItem( nodeInfo.getLoginType() );
						autoJoinCbx.setSelected( nodeInfo.isAutoConnect());
					}
				}

			}
		});

		
		// The root stays hidden, so groups appear as the top rows; findSiteInfoRow counts rows on
		// the same basis.
		tree.setRootVisible(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
		// After the frame is shown, a second rebuild installs a new model and expands every row
		// again.
		reloadSiteTree();
	}
	
	
	/**
	 * Opens the selected site only when it is a site that is not already open; groups, the root
	 * and open sites do nothing.
	 */
	void launchSite()
	{
		SiteInfo nodeInfo = (SiteInfo)tree.getLastSelectedPathComponent();
		if(nodeInfo != null)
		{
			if(! nodeInfo.getIsRoot())
			{
				if(! nodeInfo.getIsGroup())
				{
					//If not already opened
					if(! nodeInfo.isActive)
					{
						// Marked as open before the client is added, so a second launch from a
						// double-click or the button does nothing.
						nodeInfo.isActive = true;
						if( siteManType.equals(ConnType.CHAT_SITE) )
						{
							manager.addClientSite( NavType.CHAT_CLIENT, nodeInfo);
							this.toFront();
						}
						else if( siteManType.equals( ConnType.FILE_SITE))
						{
							manager.addClientSite( NavType.FILE_CLIENT, nodeInfo);
							this.toFront();
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Builds a new model over rootItem on each call, which also drops the current selection. The
	 * tree is created on the first call and reused after that. The renderer, editing and single
	 * selection are set again each time, and every row is expanded so row numbers match
	 * findSiteInfoRow.
	 */
	void reloadSiteTree()
	{	
		ObjectTreeModel model = new ObjectTreeModel();
		model.setRoot( rootItem );
		if(tree == null)
			tree = new JTree(model);
		else
			tree.setModel(model);
		
		TreeCellRenderer renderer = new NavTreeCellRenderer(); 
		tree.setCellRenderer(renderer);
		tree.setEditable(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		expandAllNodes(tree, 0, tree.getRowCount());
	}

	
	
	/**
	 * Selects the target row only when the search finds the same object, compared by reference;
	 * otherwise the selection is left as it was.
	 */
	public void setSelectedSite( SiteInfo target)
	{
	    BoxedBoolean found = new BoxedBoolean(false);
		ObjectTreeModel model = (ObjectTreeModel)tree.getModel();

	    int row = findSiteInfoRow( target, (SiteInfo)model.getRoot(), 0, found);
	   
	    if(found.getValue())
	    	tree.setSelectionRow(row);
	    
	}
	   
	/**
	 * Counts visible rows in tree order, relying on a hidden root and expanded groups. The root
	 * adds no row; a group with sites adds one row and then its children; a site or an empty group
	 * adds one row unless it is the target. For groups A [s1, s2] and B [s3], finding s3 returns
	 * 4: A is row 0, s1 row 1, s2 row 2, B row 3, s3 row 4.
	 */
	int findSiteInfoRow( SiteInfo target, SiteInfo parent, int row, BoxedBoolean found)
	{
		// Once the target is found, the row passes straight back up so the loops stop adding to
		// it.
		if(found.getValue()) return row;
		
		if(parent.isRoot)
		{
			for(SiteInfo site : parent.sites)
			{
				row = findSiteInfoRow( target, site, row, found);
			}
			
			return row;
		}
		else if( parent.isGroup && parent.sites.size() > 0)
		{
			row ++;
			for(SiteInfo site : parent.sites)
			{
				row = findSiteInfoRow( target, site, row, found);
			}
			return row;
		}
		else
		{
			if(parent == target)
			{
				found.setValue(true);
				return row;
			}
			else
			{
				row ++;
				return row;
			}
		}
	}

	
	/**
	 * Expanding a row inserts its children and shifts the rows after it, so the method repeats
	 * over the newly added range until the row count stays the same.
	 */
	private void expandAllNodes(JTree tree, int startingIndex, int rowCount)
	{
		for(int i=startingIndex;i<rowCount;i++)
		{
			tree.expandRow(i);
		}

		if(tree.getRowCount()!=rowCount)
		{
			expandAllNodes(tree, rowCount, tree.getRowCount());
		}
	}

	/**
	 * Reuses one label inside one panel for every cell and changes only the icon, text, color and
	 * background on each call.
	 */
	class NavTreeCellRenderer implements TreeCellRenderer
	{
		private JLabel label;
		
		JPanel renderer = new JPanel();
		DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

		Color backgroundSelectionColor;
		Color backgroundNonSelectionColor;

		NavTreeCellRenderer()
		{
			label = new JLabel();
			// Takes the selection colors from the default renderer so that selected rows look like
			// those in a normal tree.
			backgroundSelectionColor = defaultRenderer.getBackgroundSelectionColor();
			backgroundNonSelectionColor = defaultRenderer.getBackgroundNonSelectionColor();
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,	boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			
			 if(value instanceof SiteInfo)
			 {
				 SiteInfo item = (SiteInfo)value;
				 ImageIcon tempIcon = null;

				 // Groups get a folder icon, and sites get an icon chosen by siteManType. The root
				 // and other connection types get no icon.
				 if( !item.getIsRoot())
				 {
					 if( item.getIsGroup())
						 tempIcon = new ImageIcon( EnvConst.IMG_PATH + "folder.png" );
					 else
					 {
						 switch (siteManType)
						 {
							case CHAT_SITE:
								tempIcon = new ImageIcon( EnvConst.IMG_PATH + "group.png" );
								break;
							case FILE_SITE:
								tempIcon = new ImageIcon( EnvConst.IMG_PATH + "folder_user.png" );
								break;
	
							default:
								break;
						 }
					 }
				 }
				 
			     // An open site is drawn in blue and every other node in black.
			     if(item.isActive)
			    	 label.setForeground(Color.BLUE);
			     else
			    	 label.setForeground(Color.BLACK);

					label.setIcon(tempIcon);
					label.setText( item.getName() );
			 }
			 else
			 {
					label.setIcon(null);
					// Any value that is not a SiteInfo is shown as plain text with no icon.
					label.setText( String.valueOf(value));
			 }
			 

			// The label already belongs to this panel after the first call, so adding it again
			// moves it rather than adding a second label.
			renderer.add(label);

			if (selected)
				renderer.setBackground(backgroundSelectionColor);
			else
				renderer.setBackground(backgroundNonSelectionColor);

			return renderer;
		}
	}
	
}
