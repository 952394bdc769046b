/*
 * Builds and drives the Swing frame that configures and runs one secured file-sharing server. It
 * has a general settings form, a per-user card with credentials, shares and right checkboxes, a
 * live table of connected users, and an editor for search paths. Edits are written straight into
 * the shared server resource object and saved through the connection manager's serialize call for
 * the file-server type. Start submits a FileServer worker to a thread pool; Stop and a confirmed
 * close go through handleDisconnect, which drops the worker reference. The constructor attaches
 * listeners to userSelect and resourceTable, so the superclass constructor must already have built
 * the user card that creates them.
 */
package com.mibevia.client.managers;

import com.mibevia.client.servers.FileServer;
import com.mibevia.client.ui.dialogs.FileShareDialog;
import com.mibevia.client.ui.dialogs.SpringUtilities;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.AddressBanInfo;
import com.mibevia.entities.SearchInfoCache;
import com.mibevia.enums.Flags;
import com.mibevia.enums.NavType;
import com.mibevia.managers.AbstractManager;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.NamedResource;
import com.mibevia.resource.SecuredFileResource;
import com.mibevia.resource.UserBaseResource;
import com.mibevia.resource.UserCredential;
import com.mibevia.resource.UserInfo;
import com.mibevia.utils.file.FileList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class FileResourceServerManager extends AbstractServerManager {
	/**
	 * Self-reference so the anonymous listeners below can pass this frame as the dialog parent and
	 * owner.
	 */
	FileResourceServerManager manager;
	/**
	 * Null while stopped; isConnected reports only whether this reference is set.
	 */
	FileServer serverWorker;
	/**
	 * Passed unchanged to each new FileServer built in runSecuredServerWorker.
	 */
	List<Integer> defaultCodes;
	
	/**
	 * Share last picked in resourceTable by the selection listener; the double-click handler
	 * passes it to the edit dialog.
	 */
	BaseResource selBaseRec;
	Vector searchData;
	SearchTableModel searchModel;
	JTable searchTable;
	JPanel resourcesPanel;
	JLabel nameLabel;
	JLabel portLabel;
	JLabel startPortLabel;
	JLabel endPortLabel;
	JLabel sharesLabel;
	JLabel timeoutLabel;
	JLabel maxUsersLabel;
	JTextField nameField;
	JTextField portField;
	JTextField startPortField;
	JTextField endPortField;
	JTextField timeoutField;
	JTextField maxUsersField;
	JLabel autoStartLabel;
	JCheckBox autoStartCbx;
	JButton applyCred;
	JButton addShare;
	JButton removeShare;
	
	ResourcesModel resourcesModel;
	public JTable resourceTable;
	/**
	 * The same Vector that ResourcesModel reads, so replaceData changes it in place rather than
	 * swapping it.
	 */
	Vector resourcesData;
	public ActivityModel activityModel;
	public JTable activityTable;
	/**
	 * The same list that ActivityModel holds; clearData on the model empties this list too.
	 */
	List<UserInfo> activityData;
	JComboBox shareSelect;
	JComboBox searchUserSelect;
	
	JPopupMenu activityContextMenu;
	
	/**
	 * One renderer instance paints every progress cell and is re-attached to column 4 on each
	 * Start.
	 */
	ProgressCellRenderer pcr;
	TableColumnModel tcm;
	/**
	 * Left pointing at the last key visited by handleBanDisconnect.
	 */
	SelectionKey curKey;
	Map<String,List<BaseResource>> userResourceMap = new HashMap<String,List<BaseResource>>();
	/**
	 * Fixed pool of 100 threads; each Start submits one worker, and the pool is shut down only
	 * after a confirmed close. Like every field with an initializer, it is assigned only after the
	 * superclass constructor returns.
	 */
	ExecutorService threadPool = Executors.newFixedThreadPool(100);
	
	/**
	 * Wires listeners onto widgets created during the superclass constructor, adds the share
	 * buttons to userCredToolbar, and selects the first credential so the form and share table are
	 * filled when the frame opens.
	 */
	public FileResourceServerManager(NavType navType, String name, SecuredFileResource server, final ConnManager cm, Map<String,Integer> rights, List<UserCredential> credentials, List<AddressBanInfo> bans, List<Integer> defaultCodes){
		super(navType, name, server, cm, null, rights, credentials, bans, false, true);
		// The X button alone never disposes the frame; the closing listener below decides, after
		// asking the user.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.manager = this;
		this.defaultCodes = defaultCodes;
		this.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				String[] ObjButtons = {"Yes","No"};
				// showOptionDialog returns the index of the pressed button: 0 for "Yes", 1 for
				// "No", or -1 if the dialog is dismissed. "No" is the default button.
				int PromptResult = JOptionPane.showOptionDialog(manager,"Are you sure you want to remove this server?","Lilypad Desktop Chat",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,ObjButtons,ObjButtons[1]);
				
				// Only "Yes" (option 0) removes the server. The worker is stopped first, then the
				// frame leaves the connection manager, then it is disposed and its pool shut down.
				if(PromptResult==0 ) {
					manager.handleDisconnect();
					cm.removeManagers(NavType.FILE_SERVER, manager);
					manager.dispose();
					threadPool.shutdown();
				}
			}
			
			public void internalFrameActivated(InternalFrameEvent e){
				cm.movePanelToFront(manager);
			}
		});
		
		this.setFrameIcon(new ImageIcon(EnvConst.IMG_PATH + "server_compressed.png"));
		
		// Picking a user copies that credential into the username and password fields, or blanks
		// both if no credential has that name. It then reloads the share table for the same user.
		userSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String username = (String)userSelect.getSelectedItem();
				UserCredential cred = server.getCredByName(username);
				
				if(cred != null){
					usernameField.setText(cred.getUsername());
					passwordField.setText(cred.getPassword());
				} else {
					usernameField.setText("");
					passwordField.setText("");
				}
				
				// refreshResourceList shows an empty table when the user has no resource entry.
				refreshResourceList(username);
			}
		});
		
		this.resourceTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(SwingUtilities.isLeftMouseButton(e)){
					// The first click of a double-click has already fired the selection listener
					// below, so selBaseRec is the share under the mouse. The search table is
					// reloaded afterwards whether or not a dialog was opened.
					if(e.getClickCount() >= 2) {
						String username = (String)userSelect.getSelectedItem();
						UserCredential cred = server.getCredByName(username);
						
						if(cred != null){
							new FileShareDialog(cm, manager, "Edit Share Dialog", cred, selBaseRec);
						}
						
						manager.reloadSearchTable();
					}
				}
			}
		});
		
		this.resourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				// Skips the interim events raised while a selection is still changing, so rights
				// are loaded once per settled selection.
				if(e.getValueIsAdjusting()){
					return;
				}
				
				if(resourceTable.getSelectedRow() >= 0){
					String username = (String)userSelect.getSelectedItem();
					String resourcename = (String)resourceTable.getValueAt(resourceTable.getSelectedRow(), 0);
					
					// Finds the selected share by its Name column among the selected user's
					// resources, then reads its rights value.
					UserBaseResource ubr = server.findUserBaseRes(username);
					selBaseRec = ubr.getResourceByName(resourcename);
					
					Integer selpermission = selBaseRec.getRight();
					Flags flags = new Flags();
					flags.setBits(selpermission);
					// rightChks and rights share the same keys, both filled from rights in
					// createUserCard. Each checkbox is ticked when the flag mapped to its name is
					// set in the share's rights.
					Iterator iterator = rightChks.entrySet().iterator();
					
					while(iterator.hasNext()){
						Map.Entry<String,JCheckBox> entry = (Map.Entry<String,JCheckBox>)iterator.next();
						Integer permissionValue = rights.get(entry.getKey());
						
						entry.getValue().setSelected(flags.isSet(permissionValue));
					}
				}
			}
		});
		
		// Add opens the dialog with a null resource, which means a new share. This happens only
		// when the selected user has a credential, but the search table is reloaded either way.
		this.addShare = new JButton("Add Share", new ImageIcon(EnvConst.IMG_PATH + "package_add.png"));
		this.addShare.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String username = (String)userSelect.getSelectedItem();
				UserCredential cred = server.getCredByName(username);
				
				if(cred != null){
					new FileShareDialog(cm, manager, "Add Share Dialog", cred, null);
				}
				
				manager.reloadSearchTable();
			}
		});
		userCredToolbar.add(this.addShare);
		
		this.removeShare = new JButton("Remove Share", new ImageIcon(EnvConst.IMG_PATH + "package_delete.png"));
		this.removeShare.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(resourceTable.getSelectedRow() >= 0){
					String username = (String)userSelect.getSelectedItem();
					String resourcename = (String)resourceTable.getValueAt(resourceTable.getSelectedRow(), 0);
					
					// Search entries live on the shares themselves, so both the search table and
					// the share table are rebuilt after the removal.
					server.removeResource(username, resourcename);
					
					manager.reloadSearchTable();
					manager.refreshResourceList(username);
				}
			}
		});
		userCredToolbar.add(this.removeShare);
		
		// Selecting index 0 fires the userSelect listener above, which fills the credential fields
		// and the share table for the first user.
		if(this.server.credentials.size() > 0){
			userSelect.setSelectedIndex(0);
		}
	}
	
	/**
	 * Builds the Users tab: a three-row form (user combo, username, password), the share table,
	 * and one checkbox per rights entry laid out two per row. It also fills rightChks, which the
	 * selection listener and getCheckedRights read later.
	 */
	public JPanel createUserCard() {
		JPanel usersPanel = new JPanel(new GridBagLayout());
		resourcesPanel = new JPanel(new BorderLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel resourcesListing = new JPanel(new SpringLayout());
		JPanel formPanel = new JPanel(new SpringLayout());
		JPanel rightsPanel = new JPanel(new SpringLayout());
		
		userSelLabel = new JLabel("Users: ", JLabel.TRAILING);
	    formPanel.add(userSelLabel);
	    
	    // The combo holds a snapshot of the user names taken now; reloadUserSelect rebuilds it
	    // after edits.
	    userSelect = new JComboBox(getUsernames().toArray());
	    formPanel.add(userSelect);
	    
	    usernameLabel = new JLabel("Username: ", JLabel.TRAILING);
	    formPanel.add(usernameLabel);
	    
	    usernameField = new JTextField(10);
	    usernameField.setMinimumSize(new Dimension(200, 24));
	    usernameLabel.setLabelFor(usernameField);
	    formPanel.add(usernameField);
		
	    passwordLabel = new JLabel("Password: ", JLabel.TRAILING);
	    formPanel.add(passwordLabel);
	    
	    passwordField = new JTextField(10);
	    passwordField.setMinimumSize(new Dimension(200, 24));
	    passwordLabel.setLabelFor(passwordField);
	    formPanel.add(passwordField);
	    
	    // Initial capacity 10, growing by 10. ResourcesModel reads this same Vector, so later
	    // refills show up once fireTableDataChanged is called.
	    resourcesData = new Vector(10, 10);
		resourcesModel = new ResourcesModel(resourcesData);
		resourceTable = new JTable(resourcesModel);
		
		JScrollPane jsp = new JScrollPane(resourceTable);
		jsp.setMinimumSize(new Dimension(200, 200));
		resourcesListing.add(jsp);
		
		SpringUtilities.makeCompactGrid(resourcesListing, 1, 1, 6, 6, 6, 6);
		resourcesPanel.add(resourcesListing, BorderLayout.CENTER);
		
		// Checkboxes appear in the rights map's iteration order.
		Iterator iterator = rights.entrySet().iterator();
		
		while(iterator.hasNext()){
			Map.Entry<String,Integer> entry = (Map.Entry<String,Integer>)iterator.next();
			JCheckBox tempCb = new JCheckBox(entry.getKey());
			
			rightsPanel.add(tempCb);
			rightChks.put(entry.getKey(), tempCb);
		}
		
		// Row count is half the number of rights, rounded up: 6 rights give 3 rows, and 7 give 3
		// plus 1 = 4.
		int rightsRows = (rights.size()/2);
		
		if((rights.size()%2) != 0){
			rightsRows++;
		}
		
		// makeCompactGrid takes rows and columns that must match the components added: the form
		// holds three label/field pairs, which is 3 rows of 2.
		SpringUtilities.makeCompactGrid(formPanel, 3, 2, 6, 6, 6, 6);
		SpringUtilities.makeCompactGrid(rightsPanel, rightsRows, 2, 6, 6, 6, 6);
		
		// Row 0 keeps the form at its natural height. Row 1 lets the share table take the spare
		// space (weight .5). Row 2 holds the rights. Row 3 is an empty filler panel.
		c.gridx = 0;
	    c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    usersPanel.add(formPanel, c);
	    
	    c.gridx = 0;
	    c.gridy = 1;
	    c.weightx = .5;
	    c.weighty = .5;
	    c.fill = GridBagConstraints.BOTH;
	    usersPanel.add(resourcesPanel, c);
	    
	    c.gridx = 0;
	    c.gridy = 2;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    usersPanel.add(rightsPanel, c);
	    
	    c.gridx = 0;
	    c.gridy = 3;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.BOTH;
	    usersPanel.add(new JPanel(), c);
	    
		return usersPanel;
	}
	
	/**
	 * Start and Stop are registered as a status pair so the connection manager can toggle them via
	 * updateConnStatuses. Apply commits both the general form and the user card.
	 */
	public JMenuBar createMenubar() {
		JMenuBar menubar = new JMenuBar();
		
		startItem = new JButton("Start", new ImageIcon(EnvConst.IMG_PATH + "server_go.png"));
		((JButton) startItem).addActionListener(getConnectionAction());
		stopItem = new JButton("Stop", new ImageIcon(EnvConst.IMG_PATH + "server_stop.png"));
		((JButton) stopItem).addActionListener(getDisconnectAction());
		
		this.addConnStatuses(new AbstractManager.StatusItems(startItem, stopItem));
		
		menubar.add(startItem);
		menubar.add(stopItem);
		
		this.applyCred = new JButton("Apply", new ImageIcon(EnvConst.IMG_PATH + "accept.png"));
		applyCred.addActionListener(new ActionListener() {
			// Every numeric field goes through Integer.parseInt. Non-numeric text throws
			// NumberFormatException, which ends the handler before the remaining setters run and
			// before anything is serialized.
			public void actionPerformed(ActionEvent e) {
				setObjName(nameField.getText());
				SecuredFileResource localSecuredResource = (SecuredFileResource)server;
				
				localSecuredResource.setName(nameField.getText());
				localSecuredResource.setPort(Integer.parseInt(portField.getText()));
				localSecuredResource.setPortRangeStart(Integer.parseInt(startPortField.getText()));
				localSecuredResource.setPortRangeEnd(Integer.parseInt(endPortField.getText()));
				localSecuredResource.setTimeout(Integer.parseInt(timeoutField.getText()));
				localSecuredResource.setMaxUsers(Integer.parseInt(maxUsersField.getText()));
				// Runs after the range setters so the map is rebuilt from the new start and end
				// ports.
				localSecuredResource.resetPortRangeMap();
				localSecuredResource.setAutoStart(autoStartCbx.isSelected());
				
				String username = (String)userSelect.getSelectedItem();
				if(username != null){
					UserCredential cred = server.getCredByName(username);
					if(cred != null){
						cred.setUsername(usernameField.getText());
						cred.setPassword(passwordField.getText());
						
						if(resourceTable.getSelectedRow() >= 0){
							String resourcename = (String)resourceTable.getValueAt(resourceTable.getSelectedRow(), 0);
							
							UserBaseResource ubr =  server.findUserBaseRes(username);
							if(ubr != null){
								BaseResource br = ubr.getResourceByName(resourcename);
								// makePermission folds the names of the ticked checkboxes into the
								// single rights value stored on the share.
								br.setRights(makePermission(getCheckedRights()));
								
								manager.refreshResourceList(username);
							}
						}
						
						// The combo is rebuilt from current credentials so an edited username
						// appears in it.
						reloadUserSelect();
						userSelect.setSelectedItem(username);
					}
				}
				// Repaints the navigation tree so a renamed server shows its new name, retitles
				// the frame, then saves all file servers.
				cm.navTree.updateUI();
				setTitle(nameField.getText());
				cm.serialize(NavType.FILE_SERVER);
			}
		});
		menubar.add(applyCred);
		
		return menubar;
	}
	
	/**
	 * Builds the General tab: seven label/field rows filled from the server resource's current
	 * values. A filler row with weighty 1.0 pins the form to the top.
	 */
	public JPanel createGeneralPanel(){
		JPanel generalPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel formPanel = new JPanel(new SpringLayout());
		
		nameLabel = new JLabel("Name: ", JLabel.TRAILING);
	    formPanel.add(nameLabel);
	    
	    nameField = new JTextField(10);
	    nameField.setMinimumSize(new Dimension(200, 24));
	    nameLabel.setLabelFor(nameField);       
	    formPanel.add(nameField);
	    nameField.setText(server.getName());
	    
	    portLabel = new JLabel("Port: ", JLabel.TRAILING);
	    formPanel.add(portLabel);
	    
	    portField = new JTextField(10);
	    portField.setMinimumSize(new Dimension(200, 24));
	    portLabel.setLabelFor(portField);       
	    formPanel.add(portField);
	    portField.setText(Integer.toString(server.getPort()));
	    
	    startPortLabel = new JLabel("Port Range Start: ", JLabel.TRAILING);
	    formPanel.add(startPortLabel);
	    
	    startPortField = new JTextField(10);
	    startPortField.setMinimumSize(new Dimension(200, 24));
	    startPortLabel.setLabelFor(startPortField);       
	    formPanel.add(startPortField);
	    startPortField.setText(Integer.toString(((SecuredFileResource)server).getPortRangeStart()));
	    
	    endPortLabel = new JLabel("Port Range End: ", JLabel.TRAILING);
	    formPanel.add(endPortLabel);
	    
	    endPortField = new JTextField(10);
	    endPortField.setMinimumSize(new Dimension(200, 24));
	    endPortLabel.setLabelFor(endPortField);       
	    formPanel.add(endPortField);
	    endPortField.setText(Integer.toString(((SecuredFileResource)server).getPortRangeEnd()));
	    
	    maxUsersLabel = new JLabel("Maximum Users: ", JLabel.TRAILING);
	    formPanel.add(maxUsersLabel);
	    
	    maxUsersField = new JTextField(10);
	    maxUsersField.setMinimumSize(new Dimension(200, 24));
	    maxUsersLabel.setLabelFor(maxUsersField);       
	    formPanel.add(maxUsersField);
	    maxUsersField.setText(Integer.toString(((SecuredFileResource)server).getMaxUsers()));
	    
	    timeoutLabel = new JLabel("Timeout (Minutes): ", JLabel.TRAILING);
	    formPanel.add(timeoutLabel);
	    
	    timeoutField = new JTextField(10);
	    timeoutField.setMinimumSize(new Dimension(200, 24));
	    timeoutLabel.setLabelFor(timeoutField);       
	    formPanel.add(timeoutField);
	    timeoutField.setText(Integer.toString(((SecuredFileResource)server).getTimeout()));
	    
	    autoStartLabel = new JLabel("Auto Connect on Start");
	    formPanel.add(autoStartLabel);
	    
	    autoStartCbx = new JCheckBox();
	    formPanel.add(autoStartCbx);
	    autoStartCbx.setSelected(((SecuredFileResource)server).isAutoStart());
	    
	    // 7 rows by 2 columns matches the 14 components added above.
	    SpringUtilities.makeCompactGrid(formPanel, 7, 2, 6, 6, 6, 6);
	    
	    c.gridx = 0;
	    c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    generalPanel.add(formPanel, c);
	    
	    c.gridx = 0;
	    c.gridy = 1;
	    c.weightx = 0.0;
	    c.weighty = 1.0;
	    c.fill = GridBagConstraints.BOTH;
	    generalPanel.add(new JPanel(), c);
		
		return generalPanel;
	}
	
	/**
	 * The port range map is reset before each new worker is built, so every start begins from a
	 * fresh map. Submitting to the pool makes Start return at once while the worker runs on its
	 * own thread.
	 */
	public void runSecuredServerWorker(){
		((SecuredFileResource)server).resetPortRangeMap();
		this.serverWorker = new FileServer(this, (SecuredFileResource)this.server, this.defaultCodes, this.rights, true);
		
		threadPool.submit(this.serverWorker);
	}
	
	/**
	 * Linear scan on exact name equality; returns the first match, or null when the list is empty
	 * or no name matches.
	 */
	public BaseResource getResourceByResName(List<BaseResource> selresources, String resName){
		for(BaseResource br : selresources){
			if(br.getName().equals(resName)){
				return br;
			}
		}
		
		return null;
	}
	
	/**
	 * Copies the user's shares into resourcesData, or clears it when the user is unknown, then
	 * tells the table that every row may have changed.
	 */
	public void refreshResourceList(String username){
		UserBaseResource ubr = this.server.findUserBaseRes(username);
		if(ubr != null){
			replaceData(ubr.getResources());
		} else {
			replaceData(new ArrayList());
		}
		
		resourcesModel.fireTableDataChanged();
	}
	
	/**
	 * Refills shareSelect with the names of shares available to the user. The first item added to
	 * an empty JComboBox becomes selected, so a share is chosen whenever the list is non-empty.
	 */
	public void refreshSearchResourceList(String username){
		List<String> recsList = this.server.getAvailableResourceNames(username);
		
		this.shareSelect.removeAllItems();
		Iterator iterator = recsList.iterator();
		while(iterator.hasNext()){
			String item = (String)iterator.next();
			this.shareSelect.addItem(item);
		}
	}
	
	/**
	 * One row per connected UserInfo, in list order. The update methods find the row with
	 * indexOf(user) and ignore their row argument, so they still hit the right row after earlier
	 * rows are removed.
	 */
	public class ActivityModel extends AbstractTableModel
	{
		public List<UserInfo> data;
		private String[] columnNames = new String[] {"Username", "Local IP Address", "Remote IP Address", "Path", "Progress", "Transfer Rate"};
		public Class[] columnTypes = new Class[] {String.class, String.class, String.class, String.class, Integer.class, String.class};
		
		public ActivityModel(List<UserInfo> data){
			this.data = data;
		}
		
		public void addUserData(UserInfo input){
			this.data.add(input);
			// indexOf returns the first equal element, so if the same user is added twice the
			// event names the earlier row.
			this.fireTableRowsInserted(this.data.indexOf(input), this.data.indexOf(input));
		}
		
		public void removeUserData(UserInfo input){
			// The index is taken before removal, because indexOf no longer finds the element
			// afterwards.
			int idx = this.data.indexOf(input);
			this.data.remove(input);
			this.fireTableRowsDeleted(idx, idx);
		}
		
		public int getColumnCount(){
			return columnNames.length;
		}
		public int getRowCount(){
			return data.size();
		}
		
		/**
		 * Values are cast by column: column 4 must be an Integer and column 5 a Long. Any other
		 * type throws ClassCastException.
		 */
		public void setValueAt(Object value, int row, int col) {
			if(row >= 0 && this.data != null && this.data.size() > 0 && this.data.get(row) != null){
				UserInfo res = this.data.get(row);
				
				switch(col){
					case 0:
						res.setUsername((String)value);
						break;
					case 1:
						res.setIpaddress((String)value);
						break;
					case 2:
						res.setRemoteippaddress((String)value);
						break;
					case 3:
						res.setRemotePath((String)value);
						break;
					case 4:
						res.setProgress((Integer)value);
						break;
					case 5:
						res.setTransRate((Long)value);
						break;
				}
			}
		}
		
		public void updateProgress(UserInfo user, Integer progress, int row, int col){
			// setValueAt ignores a row of -1, which is what indexOf gives for a user no longer in
			// the list.
			setValueAt(progress, this.data.indexOf(user), col);
			this.fireTableCellUpdated(this.data.indexOf(user), col);
		}
		
		public void updateTransRate(UserInfo user, Long rate, int row, int col){
			setValueAt(rate, this.data.indexOf(user), col);
			this.fireTableCellUpdated(this.data.indexOf(user), col);
		}
		
		public void updateRemotePath(UserInfo user, String path, int row, int col){
			setValueAt(path, this.data.indexOf(user), col);
			this.fireTableCellUpdated(this.data.indexOf(user), col);
		}
		
		public String getColumnName(int col){return columnNames[col];}
		public Class getColumnClass(int col){return columnTypes[col];}
		
		public Object getValueAt(int row, int col){
			if(row >= 0){
				UserInfo res = this.data.get(row);
				
				switch(col){
					case 0:
						return res.getUsername();
					case 1:
						return res.getIpaddress();
					case 2:
						return res.getRemoteippaddress();
					case 3:
						return res.getRemotePath();
					case 4:
						return res.getProgress();
					case 5:
						// The raw Long rate from UserInfo is turned into display text here. Column
						// 4 returns the Integer that ProgressCellRenderer draws as a bar.
						return FileList.getCannonSize(res.getTransRate(), true);
				}
			}
			return null;
		}
		
		public UserInfo getObjectAtRow(int row){
			return this.data.get(row);
		}
		
		public void clearData(){
			this.data.clear();
			fireTableDataChanged();
		}
	}
	
	/**
	 * Read view over resourcesData, whose elements are BaseResource shares. The Permissions column
	 * shows the raw rights integer.
	 */
	class ResourcesModel extends AbstractTableModel
	{
	    public Vector data;
	    private String[] columnNames = new String[] {"Name", "Path", "Permissions"};
	    public Class[] columnTypes = new Class[] {String.class, String.class, Integer.class};
	    
	    public ResourcesModel(Vector data)
	    {
	        this.data = data;
	    }	        
	    
	    public int getColumnCount(){return columnNames.length;}
	    public int getRowCount(){return data.size();}
	    
	    public void setValueAt(Object value, int row, int col) {
	    	BaseResource res = (BaseResource)data.elementAt(row);
	    	
	    	switch(col){
		    	case 0:
		    		res.setName((String)value);
		    		break;
		    	case 1:
		    		res.setLocation((String)value);
		    		break;
		    	case 2:
		    		res.setRights((Integer)value);
		    		break;
	    	}
	    }
	    
	    public String getColumnName(int col){return columnNames[col];}
	    public Class getColumnClass(int col){return columnTypes[col];}
	    
	    public Object getValueAt(int row, int col)
	    {
	    	if(row >= 0){
	    		BaseResource res = (BaseResource)data.elementAt(row);
		    	
		    	switch(col){
			    	case 0:
			    		return res.getName();
			    	case 1:
			    		return res.getLocation();
			    	case 2:
			    		return res.getRight();
		    	}
	    	}
	    	
	    	return null;
	    }
	}
	
	/**
	 * Compares each row's Name column with name and returns the first match. It also returns 0
	 * when no row matches, the same as a match on the first row.
	 */
	public int getPermissionRow(String name){
		int rowCount = resourceTable.getRowCount();
		for (int i=0; i < rowCount; i++){
			if(resourceTable.getValueAt(i, 0).equals(name)){
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * Clears and refills the existing Vector instead of replacing it, because ResourcesModel holds
	 * a reference to it. The caller must fire the table change afterwards.
	 */
	public void replaceData(List<BaseResource> input){
		this.resourcesData.clear();
		
		for(BaseResource res : input){
			this.resourcesData.add(res);
		}
	}

	/**
	 * A worker that exists but is not connected is cancelled and dropped so a new one can start. A
	 * connected worker is left running, so pressing Start again does not start a second server.
	 */
	public ActionListener getConnectionAction() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if ((serverWorker != null) && (!serverWorker.isConnected)) {
					serverWorker.cancel(true);
					serverWorker = null;
				}
				if (serverWorker == null) {
					// Re-attaches the progress renderer to column 4 before starting a worker.
					tcm = activityTable.getColumnModel();
					tcm.getColumn(4).setCellRenderer(pcr);
					runSecuredServerWorker();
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
	
	/**
	 * Asks the worker to close only if it is connected, but always drops the reference. It then
	 * clears the activity rows and reports the stopped state so the Start/Stop items update. It
	 * also runs when no worker exists, as on frame close.
	 */
	public void handleDisconnect(){
		if (serverWorker != null) {
			if (serverWorker.isConnected) {
				serverWorker.handleDisconnect();
			}

			serverWorker = null;
		}

		activityModel.clearData();
		cm.updateConnStatuses(this, false);
	}
	
	/**
	 * Walks every key registered with the worker's selector. Only keys whose attachment is a
	 * UserInfo are treated as client connections; any other key is skipped.
	 */
	public void handleBanDisconnect(AddressBanInfo addressBanInfo) {
		if (serverWorker != null) {
			if (serverWorker.isConnected) {
				Set<SelectionKey> allKeys = serverWorker.selector.keys();
				Iterator<SelectionKey> iterator = allKeys.iterator();
				UserInfo curUser = null;
				while (iterator.hasNext()) {
					curKey = iterator.next();
					if (curKey.attachment() instanceof UserInfo) {
						curUser = (UserInfo) curKey.attachment();
						client = (SocketChannel) curKey.channel();
						// Drop connected users whose address is banned or matches the new ban
						if (server.bansContains(client.socket()
								.getRemoteSocketAddress().toString())
								|| Objects.equals(addressBanInfo.getIpAddr(), curUser
										.getIpaddress())) {
							serverWorker.handleDisconnect(curUser);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reports whether a worker object exists, not the worker's own isConnected flag, so a worker
	 * still starting counts as connected.
	 */
	public boolean isConnected() {
		if(this.serverWorker == null){
			return false;
		} 
		
		return true;
	}
	
	/**
	 * Builds the activity tab: the table of connected users with a right-click menu holding Kick
	 * and Ban, each acting on the selected row.
	 */
	public JPanel createActivityPane(){
		JPanel activityPanel = new JPanel(new SpringLayout());
		
		activityData = new ArrayList<UserInfo>();
		activityModel = new ActivityModel(activityData);
		activityTable = new JTable(activityModel);
		
		JMenuItem banItem = new JMenuItem("Ban");
		banItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selrow = activityTable.getSelectedRow();
				if(selrow >= 0){
					UserInfo selUser = activityModel.getObjectAtRow(selrow);
					
					// The ban uses the address the user's login was checked against, the one this
					// server sees.
					AddressBanInfo abi = new AddressBanInfo(selUser.getUsedIpaddress(), "because I said so!");
					
					// The true flag is passed on to addToBansList along with the new ban entry.
					addToBansList(abi, true);
				}
			}
		});
		
		JMenuItem kickItem = new JMenuItem("Kick");
		kickItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selrow = activityTable.getSelectedRow();
				if(selrow >= 0){
					UserInfo selUser = activityModel.getObjectAtRow(selrow);
					
					// Kick closes just this user's connection through the running worker.
					serverWorker.handleDisconnect(selUser);
				}
			}
		});
		
		pcr = new ProgressCellRenderer();
		tcm = activityTable.getColumnModel();
		tcm.getColumn(4).setCellRenderer(pcr);
		
		activityContextMenu = new JPopupMenu();
		activityContextMenu.add(kickItem);
		activityContextMenu.add(banItem);
		activityTable.setComponentPopupMenu(activityContextMenu);
		
		JScrollPane jsp = new JScrollPane(activityTable);
		jsp.setMinimumSize(new Dimension(200, 200));
		activityPanel.add(jsp, BorderLayout.CENTER);
		
		// A 1-by-1 compact grid sizes the scroll pane to fill the panel.
		SpringUtilities.makeCompactGrid(activityPanel, 1, 1, 6, 6, 6, 6);
		
		return activityPanel;
	}
	
	/**
	 * A single JProgressBar with range 0 to 100 paints every progress cell: each call sets its
	 * value and returns the bar itself. A null value leaves the bar at whatever the previously
	 * painted cell set.
	 */
	class ProgressCellRenderer extends JProgressBar implements TableCellRenderer { 
		public ProgressCellRenderer() { 
			super(JProgressBar.HORIZONTAL, 0, 100); 
			setOpaque(true); 
			setStringPainted(true);
		} 
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if(value != null){
				setValue((Integer)value); 
			}
			return this; 
		} 
	}
	
	/**
	 * Builds the Search tab: a row with media type, user and share; a path row; depth with the
	 * buttons; and a table of all search entries. The media type is stored as combo index plus 1
	 * and shown through mediaTypes.get, so the first entry stores 1 and a stored 3 selects index
	 * 2. The combo and the codes stay in step only if mediaTypes yields its values in code order
	 * starting at 1.
	 */
	public JPanel createSearchPane(){
		JPanel searchPanel = new JPanel(new BorderLayout());
		
		JPanel allInputsPanel = new JPanel();
		allInputsPanel.setLayout(new BoxLayout(allInputsPanel, BoxLayout.Y_AXIS));
		
		JPanel inputBorderPanel = new JPanel(new BorderLayout());
		
		JPanel inputShareFieldsPanel = new JPanel(new SpringLayout());
		JPanel inputSearchFieldPanel = new JPanel(new SpringLayout());
		JPanel inputSearchFieldPanel2 = new JPanel(new SpringLayout());
		
		JLabel mediaTypeLabel = new JLabel("Media Type:");
		final JComboBox mediaComboBox = new JComboBox(mediaTypes.values().toArray());
		
		JLabel depthLabel = new JLabel("Folder Depth:");
		final JTextField depthText = new JTextField(2);
		depthText.setText("1");
		
		inputShareFieldsPanel.add(mediaTypeLabel);
		inputShareFieldsPanel.add(mediaComboBox);
		
		JLabel userLabel = new JLabel("User:");
		this.searchUserSelect = new JComboBox(getUsernames().toArray());
		// Choosing a search user refills shareSelect with that user's available shares.
		searchUserSelect.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				int idx = searchUserSelect.getSelectedIndex();
				if(idx >= 0){
					refreshSearchResourceList((String)searchUserSelect.getItemAt(idx));
				}
			}
		});
		inputShareFieldsPanel.add(userLabel);
		inputShareFieldsPanel.add(searchUserSelect);
			
		JLabel shareLabel = new JLabel("Share Name:");
		this.shareSelect = new JComboBox();
		inputShareFieldsPanel.add(shareLabel);
		inputShareFieldsPanel.add(shareSelect);
		
		SpringUtilities.makeCompactGrid(inputShareFieldsPanel, 1, 6, 6, 6, 6, 6);    
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
	    c.gridy = 0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    allInputsPanel.add(inputShareFieldsPanel);
	    
		JLabel pathLabel = new JLabel("Path:");
		final JTextField pathText = new JTextField();
		
		JButton browsePath = new JButton("Browse");
		browsePath.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Browse opens at the selected share's location, or at "." when no user or share
				// is selected or the share is not found. Only directories can be chosen.
				String usepath = ".";
				int useridx = searchUserSelect.getSelectedIndex();
				int shareidx = shareSelect.getSelectedIndex();
				
				if((useridx >= 0) && (shareidx >= 0)){
					BaseResource rec = (BaseResource)server.getAvailableResourceByName((String)searchUserSelect.getItemAt(useridx), (String)shareSelect.getItemAt(shareidx));
					
					if(rec != null){
						usepath = rec.getLocation();
					}
				}
				
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(new File(usepath));
				
				chooser.setDialogTitle("Add Share Dialog");
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setAcceptAllFileFilterUsed(false);
				
				if(chooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION ) { 
					pathText.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		
		searchData = new Vector(10, 10);
		searchModel = new SearchTableModel();
		searchTable = new JTable(searchModel);
		// Loading the clicked entry into the inputs selects the user first, which refills the
		// share combo, so the entry's share name can then be selected.
		searchTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				int row = searchTable.getSelectedRow();
				if(row >= 0){
					SearchInfoCache selItem = searchModel.getObjectAtRow(row);
					pathText.setText(selItem.getPath());
					searchUserSelect.setSelectedItem(selItem.getUsername());
					shareSelect.setSelectedItem(selItem.getShare());
					mediaComboBox.setSelectedIndex(selItem.getMediaType()-1);
					depthText.setText(Integer.toString(selItem.getDepth()));
				}
			}
		});
		
		JScrollPane jsp = new JScrollPane(searchTable);
		
		JButton addSearchBtn = new JButton("Add");
		addSearchBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				int mediaidx = mediaComboBox.getSelectedIndex();
				int useridx = searchUserSelect.getSelectedIndex();
				int shareidx = shareSelect.getSelectedIndex();
				
				if((mediaidx >= 0) && (useridx >= 0) && (shareidx >= 0)){
					BaseResource rec = (BaseResource)server.getAvailableResourceByName((String)searchUserSelect.getItemAt(useridx), (String)shareSelect.getItemAt(shareidx));
					
					if(rec != null){
						// The path is accepted only when the share location appears in it as a
						// substring. For example, a share at /data/music accepts /data/music/rock.
						if(pathText.getText().contains(rec.getLocation())){
							// The depth is parsed with Integer.parseInt; non-numeric text throws
							// and nothing is added.
							SearchInfoCache searchItem = new SearchInfoCache(mediaidx+1, pathText.getText(), (String)searchUserSelect.getItemAt(useridx), (String)shareSelect.getItemAt(shareidx), Integer.parseInt(depthText.getText()));
							
							BaseResource brs = (BaseResource)server.getAvailableResourceByName((String)searchUserSelect.getItemAt(useridx), (String)shareSelect.getItemAt(shareidx));
							// The new entry is appended to the share's own search list, then
							// everything is saved and the table rebuilt from the shares.
							brs.getSearches().add(searchItem);
							
							cm.serialize(NavType.FILE_SERVER);
							manager.reloadSearchTable();
						} else {
							JOptionPane.showMessageDialog(null, "Selected search path is not located in share path.");
						}
					}
				}
			}
		});
		
		JButton removeSearchBtn = new JButton("Remove");
		removeSearchBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// The entry comes from the selected table row, but the share it is removed from is
				// looked up from the current user and share combos. The save and reload run even
				// when no share is found.
				int idx = searchTable.getSelectedRow();
				
				if(idx >= 0){
					int mediaidx = mediaComboBox.getSelectedIndex();
					int useridx = searchUserSelect.getSelectedIndex();
					int shareidx = shareSelect.getSelectedIndex();
					
					if((mediaidx >= 0) && (useridx >= 0) && (shareidx >= 0)){
						BaseResource rec = (BaseResource)server.getAvailableResourceByName((String)searchUserSelect.getItemAt(useridx), (String)shareSelect.getItemAt(shareidx));
						
						if(rec != null){
							rec.removeSearch(searchModel.getObjectAtRow(idx));
						}
					}
					
					cm.serialize(NavType.FILE_SERVER);
					manager.reloadSearchTable();
				}
			}
		});
		
		JButton applyButton = new JButton("Apply");
		// Edits the selected entry in place and saves. The entry stays in the search list of the
		// share that already holds it; only its user and share labels change.
		applyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				int row = searchTable.getSelectedRow();
				if(row >= 0){
					SearchInfoCache selItem = searchModel.getObjectAtRow(row);
					selItem.setPath(pathText.getText());
					selItem.setUsername(searchUserSelect.getSelectedItem().toString());
					selItem.setShare(shareSelect.getSelectedItem().toString());
					selItem.setMediaType(mediaComboBox.getSelectedIndex()+1);
					selItem.setDepth(Integer.parseInt(depthText.getText()));
					
					searchModel.fireTableDataChanged();
					cm.serialize(NavType.FILE_SERVER);
				}
			}
		});
		
		inputSearchFieldPanel.add(pathLabel);
		inputSearchFieldPanel.add(pathText);
		SpringUtilities.makeCompactGrid(inputSearchFieldPanel, 1, 2, 6, 6, 6, 6);    
	    
		inputSearchFieldPanel2.add(depthLabel);
		inputSearchFieldPanel2.add(depthText);
	    inputSearchFieldPanel2.add(browsePath);
	    inputSearchFieldPanel2.add(applyButton);
	    inputSearchFieldPanel2.add(addSearchBtn);
	    inputSearchFieldPanel2.add(removeSearchBtn);
	    SpringUtilities.makeCompactGrid(inputSearchFieldPanel2, 1, 6, 6, 6, 6, 6);
	    
	    inputBorderPanel.add(inputSearchFieldPanel, BorderLayout.CENTER);
	    inputBorderPanel.add(inputSearchFieldPanel2, BorderLayout.EAST);
	    
	    c.gridy = 1;
	    allInputsPanel.add(inputBorderPanel);
	    
		searchPanel.add(allInputsPanel, BorderLayout.NORTH);
		searchPanel.add(jsp);
		
		// Selecting the first user fills the share combo before the table is loaded.
		if(this.searchUserSelect.getItemCount() > 0){
			this.searchUserSelect.setSelectedIndex(0);
		}
		
		reloadSearchTable();
		
		return searchPanel;
	}
	
	/**
	 * Gathers every search entry from each share available to each user, in user order and then
	 * share order. It rebuilds the user and share combos, then hands the gathered list to the
	 * model, which uses it as its own data.
	 */
	public void reloadSearchTable(){
		this.searchModel.clearData();
		
		List<SearchInfoCache> searchInfoData = new ArrayList<SearchInfoCache>();
		List<NamedResource> resources;
		
		for(String username : this.getUsernames()){
			resources = this.server.getAvailableResources(username);
			for(NamedResource res : resources){
				for(SearchInfoCache searchInfo : ((BaseResource)res).getSearches()){
					searchInfoData.add(searchInfo);
				}
			}
		}
		
		this.reloadSearchUserListing();
		this.searchModel.addSearchData(searchInfoData);
	}
	
	public void reloadSearchUserListing(){
		this.searchUserSelect.removeAllItems();
		
		Iterator iterator = this.getUsernames().iterator();
		while(iterator.hasNext()){
			String user = (String)iterator.next();
			searchUserSelect.addItem(user);
		}
		
		this.shareSelect.removeAllItems();
		
		// Selecting the first user fires the searchUserSelect listener, which refills the share combo.
		if(this.searchUserSelect.getItemCount() > 0){
			this.searchUserSelect.setSelectedIndex(0);
		}
	}
	
	/**
	 * Its list is swapped wholesale by addSearchData and emptied by clearData; the other methods
	 * edit single rows by index.
	 */
	public class SearchTableModel extends AbstractTableModel
	{
		private String[] columnNames = new String[] {"Media Type", "Username", "Share Name", "Path", "Depth"};
		public Class[] columnTypes = new Class[] {String.class, String.class, String.class, String.class, Integer.class};
		
		public List<SearchInfoCache> data = new ArrayList<SearchInfoCache>();
		
		public void addSearchData(List<SearchInfoCache> input){
			// The caller's list becomes the model's list without a copy, and an insert event
			// covers rows 0 through size - 1.
			this.data = input;
			this.fireTableRowsInserted(0, this.data.size() - 1);
		}
		
		public void addSingleFileData(SearchInfoCache input){
			this.data.add(input);
			this.fireTableRowsInserted(this.data.size() - 1, this.data.size() - 1);
		}
		
		public void removeFileData(int row){
			this.data.remove(row);
			this.fireTableRowsDeleted(row, row);
		}
		
		public int getColumnCount(){return columnNames.length;}
		public int getRowCount(){return data.size();}
		
		public void setValueAt(Object value, int row, int col) {
			SearchInfoCache res = this.data.get(row);
			
			switch(col){
				case 0:
					// Column 0 expects the numeric media code as a String, parsed with
					// Integer.parseInt.
					res.setMediaType(Integer.parseInt((String)value));
					break;
				case 1:
					res.setUsername((String)value);
					break;
				case 2:
					res.setShare((String)value);
					break;
				case 3:
					res.setPath((String)value);
					break;
				case 4:
					res.setDepth((Integer)value);
					break;
			}
		}
	
		public String getColumnName(int col){return columnNames[col];}
		public Class getColumnClass(int col){return columnTypes[col];}
		
		public Object getValueAt(int row, int col)
		{
			SearchInfoCache res = null;
			
			if(row >= 0){
				res = this.data.get(row);
				
				switch(col){
					case 0:
						// Shows the label that mediaTypes maps to the stored media code.
						return mediaTypes.get(res.getMediaType());
					case 1:
						return res.getUsername();
					case 2:
						return res.getShare();
					case 3:
						return res.getPath();
					case 4:
						return res.getDepth();
				}
			}
			
			// Null for a negative row; for a column outside 0 to 4, the entry itself.
			return res;
		}
		
		public SearchInfoCache getObjectAtRow(int row){
			return this.data.get(row);
		}
		
		public void clearData(){
			this.data.clear();
			fireTableDataChanged();
		}
	}
	
	/**
	 * Rebuilding the search table also rebuilds the search user and share combos from the current
	 * user names.
	 */
	public void refreshUserListings(){
		this.reloadSearchTable();
	}
	
	/**
	 * Returns null; this frame builds no rooms panel.
	 */
	public JPanel createRoomsPanel() {
		return null;
	}
}
