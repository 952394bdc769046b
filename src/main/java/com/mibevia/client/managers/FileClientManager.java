/*
 * Runs one file-client window for a site: a local file table, a remote file table filled from
 * server replies, and a transfer queue table below them. Connecting runs on a SwingWorker, which
 * logs in over a control SocketChannel and reads a four-byte reply code. On 0 it hands the channel
 * to a FileClient worker in the thread pool and asks for the remote listing. Listing refreshes and
 * newly queued records read curLocalPath and curRemotePath, so navigation must set them together
 * with each listing. File contents go to a FileTransferClient on a second channel through a
 * SynchronousQueue. The shared stopTransfer flag, true when no transfer runs, gates path
 * navigation and the queue loop.
 */
package com.mibevia.client.managers;

import com.mibevia.client.clients.FileClient;
import com.mibevia.client.clients.FileTransferClient;
import com.mibevia.client.handlers.client.base.ClientHandler;
import com.mibevia.client.ui.dialogs.FileSearchDialog;
import com.mibevia.consts.EnvConst;
import com.mibevia.consts.FailureType;
import com.mibevia.consts.NetworkConsts;
import com.mibevia.entities.ConnType;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.ChannelSubCodeType;
import com.mibevia.enums.FileOperations;
import com.mibevia.enums.NavType;
import com.mibevia.enums.ResourceType;
import com.mibevia.enums.TierType;
import com.mibevia.enums.TransferType;
import com.mibevia.managers.AbstractManager;
import com.mibevia.messages.FileListMessage;
import com.mibevia.messages.FileMessage;
import com.mibevia.messages.FileRequestMessage;
import com.mibevia.messages.Message;
import com.mibevia.messages.ServerLoginMessage;
import com.mibevia.messagesdep.FileStatusMsg;
import com.mibevia.messagesdep.FileTransferMsg;
import com.mibevia.resource.BoxedBoolean;
import com.mibevia.resource.NamedResource;
import com.mibevia.resource.TransNamedResource;
import com.mibevia.utils.file.FileBrowse;
import com.mibevia.utils.file.FileList;
import com.mibevia.utils.file.FilePath;
import com.mibevia.utils.net.IPGetter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Connection state lives in isConnected and the client channel. Transfer state lives in
 * stopTransfer, useStop and the record at row 0 of the queue, which every transfer step works on.
 */
public class FileClientManager extends AbstractManager{
	
	/**
	 * Set true only after the server answers the login with 0, and false on refusal or disconnect.
	 * The connect action does nothing while it is true.
	 */
	boolean isConnected;
	
	/**
	 * Keeps the login handshake off the event thread. doInBackground switches the remote pane to
	 * the spinner card, and runChannelClientWorker switches it back when it ends.
	 */
	class ConnectionRunner extends SwingWorker<Integer, String>{
		@Override
		protected Integer doInBackground() throws Exception {
			// publish hands this text to process, which runs on the event thread.
			publish("Connecting...");
			setProgressMode(true);
			// Blocks this worker thread for the whole handshake, including any dialogs it shows.
			runChannelClientWorker();
			return null;
		}
		
		@Override
		public void process(List<String> vals){
			for(String s : vals){
			}
		}
	}
		
	/**
	 * Path history behind both path combo boxes: the newest path is at index 0, it holds at most
	 * ten entries, and it has no duplicates. The selection is kept apart from the list, so a
	 * selected value need not be one of the entries.
	 */
	class PathHistoryComboBoxModel extends AbstractListModel<String> implements
		ComboBoxModel<String> {

		List<String> data;

		public PathHistoryComboBoxModel(List<String> data) {
			this.data = data;
		}

		String selection = null;

		@Override
		public String getElementAt(int index) {
			return data.get(index);
		}
		
		/**
		 * Linear search by equals. Returns -1 when the path is not in the history.
		 */
		public int getItemIndex(String path){
			for(int i = 0; i < data.size(); i++){
				String item = data.get(i);
				if(item.equals(path))
					return i;
			}
			return -1;
		}
		
		/**
		 * A known path moves to the front instead of being added twice. A new path, with ten
		 * entries already held, first drops the oldest at index 9. For example, with ten entries,
		 * a new /x lands at 0 and old entries 0..8 shift to 1..9. Each change fires its own
		 * removed or added event so the combo box stays in step.
		 */
		public void addItem(String path){
			int index = getItemIndex(path);
			if(index >= 0){
				data.remove(index);
				fireIntervalRemoved(this, index, index);
				data.add(0, path);
				fireIntervalAdded(this, 0,0);
			}
			else{
				if(data.size() >= 10){
					data.remove(9);
					fireIntervalRemoved(this, 9, 9);
				}
				data.add(0,path);
				fireIntervalAdded(this, 0,0);
			}
		}

		@Override
		public int getSize() {
			return data.size();
		}

		@Override
		public void setSelectedItem(Object anItem) {
			selection = (String) anItem;
			fireContentsChanged(this, -1, -1);
		}

		@Override
		public Object getSelectedItem() {
			return selection;
		}
	}

	/**
	 * The local and remote paths the queue loop last listed. runProcessQueue compares the current
	 * paths with these to decide whether a pane must be re-listed before it goes on.
	 */
	String prevLocalPath = "";
	String prevRemotePath = "";
	SocketAddress address;
	SocketAddress transferAddress;
	SiteInfo site;
	/**
	 * Reads the control channel once the login is accepted. It is set only in
	 * runChannelClientWorker and is stopped and cancelled by handleDisconnect.
	 */
	FileClient<? extends Message, ? extends ClientHandler> worker;
	/**
	 * Runs the data channel opened by runTransferConnect and receives file jobs through
	 * fileMessages.
	 */
	FileTransferClient transferWorker;
	public FileTableCustModel localmodel;
	public FileTableCustModel remotemodel;
	List<NamedResource> localdata;
	List<NamedResource> remotedata;
	List<NamedResource> queuedata;
	JTable queueTable;
	JTable localListing;
	JTable remoteListing;
	/**
	 * The current directory of each pane. The path history, the listings and addQueueData all read
	 * these values, so each navigation step sets them together with its listing request.
	 */
	String curLocalPath = new String();
	String curRemotePath = new String();
	public QueueModel queueModel;
	public JMenuItem processQueue;
	public JButton stopTransferItem;
	public JButton startTransferItem;
	/**
	 * True while no transfer runs. It is shared with the FileTransferClient. runTransfer clears
	 * it, while Stop, disconnect and a failed data connection raise it. The path combo boxes
	 * ignore selections while it is false.
	 */
	public BoxedBoolean stopTransfer;
	/**
	 * Set by the Stop button. The next file in runProcessQueue then takes the branch that re-lists
	 * the remote path and clears this flag, instead of sending a request.
	 */
	boolean useStop = false;
	JComboBox localPath;
	JComboBox remotePath;
	List<String> listLocalPaths;
	List<String> listRemotePaths;
	PathHistoryComboBoxModel localPathHistoryModel;
	PathHistoryComboBoxModel remotePathHistoryModel;
	/**
	 * Data channel for file contents. It is opened by runTransferConnect and closed by
	 * handleDiscTransfer.
	 */
	SocketChannel transclient;
	JMenuBar menubar;
	JPopupMenu remoteContextMenu;
	JPopupMenu localContextMenu;
	JPopupMenu queueContextMenu;
	FileSearchDialog searchDialog;
	/**
	 * A SynchronousQueue holds nothing, so the put in runProcessQueue blocks until the transfer
	 * worker takes the job.
	 */
	BlockingQueue<FileTransferMsg> fileMessages = new SynchronousQueue<FileTransferMsg>();
	BlockingQueue<FileStatusMsg> statusMessages = new SynchronousQueue<FileStatusMsg>();
	/**
	 * Runs the control worker and the transfer workers. The frame's closing handler shuts it down.
	 */
	ExecutorService threadPool = Executors.newFixedThreadPool(100);
	ConnManager cm;
	
	/**
	 * Card names for the remote pane. The spinner card shows while a request is pending, and the
	 * listing card shows otherwise.
	 */
	String idleName = "Idle";
	String progressName = "InProgress";
	JPanel cards;
	ImageIcon inProgressImage;
	JLabel inProgressLbl;

	/**
	 * Builds the local pane, the remote pane, the queue table and the toolbar, then lists the
	 * local start directory. No connection is opened until Connect is pressed.
	 */
	public FileClientManager(final ConnManager cm, SiteInfo site) {
		super("File Client: " + site.getName(), TierType.CLIENT);

		this.cm = cm;
		this.isConnected = false;
		this
		.addInternalFrameListener(new InternalFrameAdapter() {
			// Closes the control channel before deregistering, then shuts the thread pool down. If
			// `close` throws, the catch is entered first, so the manager stays registered and the
			// site stays active.
			public void internalFrameClosing(
					InternalFrameEvent e) {
				try {
					if (client != null && client.isConnected()) {
						client.close();
					}
					cm.removeManagers(
							NavType.FILE_CLIENT,
							FileClientManager.this);
					FileClientManager.this.site.isActive = false;
					threadPool.shutdown();
					

				} catch (IOException e1) {

				}
			}

			// Brings this manager to the front in the connection manager whenever the frame is
			// activated.
			public void internalFrameActivated(
					InternalFrameEvent e) {
				cm.movePanelToFront(FileClientManager.this);
			}
		});
		this.setFrameIcon(new ImageIcon(EnvConst.IMG_PATH + "folder_user.png"));
		this.name = site.getName();
		this.site = site;
		// The remote side starts at the separator. The local side starts at "" on Windows and at
		// the separator elsewhere, which are the same top-level forms refreshCurLocalPath and the
		// parent-dir handler use.
		curRemotePath = File.separator;
		curLocalPath = "";
		if (!SystemUtils.IS_OS_WINDOWS) curLocalPath = File.separator;
		localdata = new Vector<NamedResource>(10, 10);
		localmodel = new FileTableCustModel();
		remotedata = new Vector<NamedResource>(10, 10);
		remotemodel = new FileTableCustModel();
		queuedata = new Vector<NamedResource>(10, 10);
		listLocalPaths = new ArrayList<String>();
		listRemotePaths = new ArrayList<String>();
		Map<Object, Icon> icons = new HashMap<Object, Icon>();
		icons.put(ResourceType.DRIVE, MetalIconFactory.getTreeHardDriveIcon());
		icons.put(ResourceType.FOLDER, MetalIconFactory.getTreeFolderIcon());
		icons.put(ResourceType.FILE, MetalIconFactory.getTreeLeafIcon());
		icons.put(ResourceType.PARENT_DIR,MetalIconFactory.getFileChooserUpFolderIcon());
		this.setBounds(50, 50, 1200, 900);

		// Setup the LOCAL side split pane
		localPathHistoryModel = new PathHistoryComboBoxModel(
				listLocalPaths);
		JPanel localFieldPanel = new JPanel(new BorderLayout());
		localPath = new JComboBox(localPathHistoryModel);
		// Choosing a path from the history lists it, but only while no transfer runs, since the
		// queue loop also moves curLocalPath during a transfer.
		localPath.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (stopTransfer.getValue()) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Object item = e.getItem();
						curLocalPath = (String) item;
						refreshCurLocalPath();
					}
				}
			}
		});
		localFieldPanel.add(localPath, BorderLayout.NORTH);

		localListing = new JTable(localmodel);
		localListing.setShowGrid(false);
		JScrollPane localScroll = new JScrollPane(localListing);
		localScroll.getViewport().setBackground(Color.white);
		localFieldPanel.add(localScroll);

		// Setup the QUEUE side pane
		queueModel = new QueueModel();
		queueTable = new JTable(queueModel);
		queueTable.setShowGrid(false);
		// Reacts only to updates of column 3, the progress column. The value read is passed back
		// through setValueAt; other columns and event types are ignored.
		queueModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE) {
					int col = e.getColumn();
					if (col == 3) {
						int row = e.getFirstRow();
						QueueModel tm = (QueueModel) e.getSource();
						Integer val = (Integer) tm.getValueAt(row, col);
						tm.setValueAt(val, row, col);

					}
				}
			}
		});
		ProgressCellRenderer progressRenderer = new ProgressCellRenderer();
		TableColumnModel queueColumns = queueTable.getColumnModel();
		// Column 3 holds an Integer percentage drawn as a bar, column 0 holds the record itself
		// drawn with its icon, and column 4 holds the rate text, centered.
		queueColumns.getColumn(3).setCellRenderer(progressRenderer);
		FileCellRendererQueue queueNameRenderer = new FileCellRendererQueue();
		queueColumns.getColumn(0).setCellRenderer(queueNameRenderer);
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(JLabel.CENTER);
		queueColumns.getColumn(4).setCellRenderer(centerRenderer);
		queueColumns.getColumn(0).setPreferredWidth(200);
		queueColumns.getColumn(1).setPreferredWidth(200);
		queueColumns.getColumn(2).setPreferredWidth(200);
		queueColumns.getColumn(3).setPreferredWidth(20);
		queueColumns.getColumn(4).setPreferredWidth(20);

		// Setup the REMOTE side split pane
		remotePathHistoryModel = new PathHistoryComboBoxModel(
				listRemotePaths);
		JPanel remoteFieldPanel = new JPanel(new BorderLayout());
		remotePath = new JComboBox(remotePathHistoryModel);
		remoteFieldPanel.add(remotePath, BorderLayout.NORTH);

		remoteListing = new JTable(remotemodel);
		remoteListing.setShowGrid(false);
		// Same gate as the local combo box: remote history picks are acted on only while no
		// transfer runs.
		remotePath.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (stopTransfer.getValue()) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Object item = e.getItem();
						curRemotePath = (String) item;
						refreshCurRemotePath();
					}
				}
			}
		});
		
		// The remote pane is a CardLayout with a spinner card and a listing card. setProgressMode
		// switches between them using the names in idleName and progressName.
		cards = new JPanel(new CardLayout());
		JPanel progressLayout = new JPanel(new BorderLayout());
		inProgressImage = new ImageIcon(EnvConst.IMG_PATH + "loading_spinner.gif");
		inProgressLbl = new JLabel(inProgressImage);
		progressLayout.add(inProgressLbl, BorderLayout.CENTER);
		progressLayout.setBackground(Color.white);
		cards.add(progressLayout,progressName);
		
		JScrollPane remoteScroll = new JScrollPane(remoteListing);
		remoteScroll.getViewport().setBackground(Color.white);
		cards.add(remoteScroll,idleName);
		
		remoteFieldPanel.add(cards);
		CardLayout cardLayout = (CardLayout) cards.getLayout();
		cardLayout.show(cards, idleName);

		// A double left click opens the selected remote row: Parent Dir goes up and a folder goes
		// in. Each case sends a List request before curRemotePath changes.
		remoteListing.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg) {
				if (SwingUtilities.isLeftMouseButton(arg)
						&& arg.getClickCount() >= 2) {
					int selrow = remoteListing.getSelectedRow();
					if (selrow >= 0) {
						NamedResource selRec = remotemodel
								.getObjectAtRow(selrow);
						if (selRec != null) {
							if (selRec != null) {
								// Cuts the current remote path at its last separator, for example
								// /home/user gives /home. A cut that FilePath reports as a root
								// becomes the bare separator, and a path with no separator goes
								// straight to the separator.
								if (selRec.getResourceType() == ResourceType.PARENT_DIR) {
									// Getting the previous path is tricky
									if (curRemotePath
											.contains(File.separator)) {
										int idx = curRemotePath
												.lastIndexOf(File.separator);
										String tempPath = curRemotePath
												.substring(0, idx);
										if (FilePath.isRootPath(tempPath)) {
											tempPath = File.separator;
										}
										// The request goes out first and curRemotePath is set just
										// after. replaceRemoteData later adds curRemotePath to the
										// history, so it must hold the new path by then.
										sendPathRequest(tempPath,ChannelSubCodeType.LIST_TO_REMOTE);
										curRemotePath = tempPath;
									} else {
										String tempPath = File.separator;
										sendPathRequest(tempPath,ChannelSubCodeType.LIST_TO_REMOTE);
										curRemotePath = tempPath;
									}
								} else if (selRec.getResourceType() == ResourceType.FOLDER) {
									String selRecName = selRec.getName();
									String tempPath = selRecName;
									// At the remote root, the folder name is sent alone and
									// trimmed, with no leading separator. Below the root, the name
									// is joined to the current path, for example /home and docs
									// give /home/docs.
									if (isRootPath(curRemotePath))
										tempPath = selRecName.trim();
									else
										tempPath = curRemotePath+ File.separator+ selRecName;
									sendPathRequest(tempPath,ChannelSubCodeType.LIST_TO_REMOTE);
									curRemotePath = tempPath;
								}
							}
						}
					}
				}
			}
		});
		FileCellRenderer remoteCellRenderer = new FileCellRenderer();
		TableColumnModel remoteColumns = remoteListing.getColumnModel();
		remoteColumns.getColumn(0).setCellRenderer(remoteCellRenderer);
		remoteColumns.getColumn(0).setPreferredWidth(300);
		remoteColumns.getColumn(1).setPreferredWidth(30);

		remoteContextMenu = new DirPopupMenu(true);

		remoteListing.setComponentPopupMenu(remoteContextMenu);
		queueContextMenu = new JPopupMenu();
		processQueue = new JMenuItem("Process Queue");
		processQueue.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				runTransfer();
			}
		});
		queueContextMenu.add(processQueue);

		JMenuItem removeFromQueue = new JMenuItem("Remove from Queue");
		removeFromQueue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Rows are removed only while Go is enabled, that is while no transfer runs, so
				// the record being sent stays at the head.
				if (startTransferItem.isEnabled()) {
					int[] rows = queueTable.getSelectedRows();
					// Works from the last selected row back to the first, so each removal leaves
					// the lower indices valid. For example, with rows 1 and 3 selected, 3 is
					// removed, then 1.
					for (int i = rows.length - 1; i >= 0; i--) {
						removeQueueData(rows[i]);
					}
				}
			}
		});
		queueContextMenu.add(removeFromQueue);

		queueTable.setComponentPopupMenu(queueContextMenu);

		localContextMenu = new DirPopupMenu(false);

		localListing.setComponentPopupMenu(localContextMenu);
		localListing.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg) {
				if (SwingUtilities.isLeftMouseButton(arg)
						&& arg.getClickCount() >= 2) {
					int selrow = localListing.getSelectedRow();
					if (selrow >= 0) {
						NamedResource selRec = localmodel.getObjectAtRow(selrow);
						if (selRec != null) {

							// A drive row opens as its name, a colon and the separator, for
							// example C gives C:\ on Windows. The listing gets a Parent Dir row
							// first.
							if (selRec.getResourceType() == ResourceType.DRIVE) {
								String selRecName = selRec.getName();
								String tempPath = selRecName + ":"	+ File.separator;
								List<NamedResource> temprecs = new FileBrowse(0, tempPath).getFiles();
								temprecs.add(0,	new NamedResource("Parent Dir",	ResourceType.PARENT_DIR, 0L));
								curLocalPath = tempPath;
								replaceLocalData(temprecs);
							} else if (selRec.getResourceType() == ResourceType.PARENT_DIR) {
								// Getting the previous path is tricky
								int lastSep = curLocalPath.lastIndexOf(File.separator);
								// Two different separator positions mean at least two levels, so
								// C:\a\b is cut to C:\a. With one separator, as in C:\a or /a, the
								// view goes to the top level: "" on Windows or the separator
								// elsewhere, with no Parent Dir row. A path with no separator goes
								// to the separator.
								int firstSep = curLocalPath.indexOf(File.separator);
								if (curLocalPath.contains(File.separator)) {
									if (lastSep != firstSep) {
										String tempPath = curLocalPath.substring(0,lastSep);
										List<NamedResource> temprecs = new FileBrowse(0, tempPath).getFiles();
										temprecs.add(0,	new NamedResource("Parent Dir", ResourceType.PARENT_DIR, 0L));
										curLocalPath = tempPath;
										replaceLocalData(temprecs);
									} else {
										String tempPath = SystemUtils.IS_OS_WINDOWS	? "" : File.separator;
										List<NamedResource> temprecs = new FileBrowse(0, tempPath).getFiles();
										curLocalPath = tempPath;
										replaceLocalData(temprecs);
									}
								} else {
									String tempPath = File.separator;
									curLocalPath = tempPath;
									replaceLocalData(new FileBrowse(0,	curLocalPath).getFiles());

								}
							} else if (selRec.getResourceType() == ResourceType.FOLDER) {
								String selRecName = selRec.getName();
								String tempPath = selRecName;
								// At the local root the name gets a leading separator, giving /a.
								// Elsewhere it is joined to the current path.
								if (isRootPath(curLocalPath))
									tempPath = File.separator + selRecName.trim();
								else
									tempPath = curLocalPath + File.separator + selRecName;
								List<NamedResource> temprecs = new FileBrowse(0, tempPath).getFiles();
								temprecs.add(0,new NamedResource("Parent Dir", ResourceType.PARENT_DIR,0L));
								// Collapses a doubled backslash. Joining C:\ and a gives C:\\a,
								// which is stored as C:\a. The listing above was read from the
								// joined form.
								curLocalPath = tempPath.replace("\\\\", "\\");
								replaceLocalData(temprecs);
							}
						}
					}
				}
			}
		});
		FileCellRenderer localCellRenderer = new FileCellRenderer();
		TableColumnModel localColumns = localListing.getColumnModel();
		localColumns.getColumn(0).setCellRenderer(localCellRenderer);
		localColumns.getColumn(0).setPreferredWidth(300);
		localColumns.getColumn(1).setPreferredWidth(30);

		// Beginning here need to put these all together
		// Put local and remote together in a JSplitPane

		JSplitPane fileListingPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		fileListingPanel.setContinuousLayout(false);
		fileListingPanel.setLeftComponent(localFieldPanel);
		fileListingPanel.setRightComponent(remoteFieldPanel);
		// Extra width is shared equally by the local and remote panes. In the vertical split
		// below, the listings get three quarters of the extra height and the queue one quarter.
		fileListingPanel.setResizeWeight(.5d);

		// Put the listing panel above the queuetable panel in far JSplitPane
		JScrollPane queueScroll = new JScrollPane(queueTable);
		JSplitPane fileMainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		fileMainPanel.setContinuousLayout(true);
		fileMainPanel.setTopComponent(fileListingPanel);
		fileMainPanel.setBottomComponent(queueScroll);
		fileMainPanel.setResizeWeight(.75d);
		// End Here

		// Add in the menu Bar
		JPanel mainPanel = new JPanel(new BorderLayout());
		menubar = new JMenuBar();
		startItem = new JButton(new ImageIcon(EnvConst.IMG_PATH + "connect.png"));
		((JButton)startItem).setToolTipText("Connect");
		((JButton)startItem).addActionListener(getConnectionAction());	
		stopItem = new JButton(
				new ImageIcon(EnvConst.IMG_PATH + "disconnect.png"));
		((JButton)stopItem).setToolTipText("Disconnect");
		((JButton)stopItem).addActionListener(getDisconnectAction());
		
		searchItem = new JButton(	new ImageIcon(EnvConst.IMG_PATH + "Search.png"));
		((JButton)searchItem).setToolTipText("Search");
		((JButton)searchItem).addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A dialog that is still showing is reused. A closed dialog, or the first request,
				// gets a new one.
				if(searchDialog == null || !searchDialog.isShowing()){
					searchDialog = new FileSearchDialog(cm, FileClientManager.this,
							"File Search: " + site.name, site);
				}
				searchDialog.setVisible(true);
			}
		});
			
		startTransferItem = new JButton(new ImageIcon(EnvConst.IMG_PATH + "control_play.png"));
		startTransferItem.setToolTipText("Go");
		startTransferItem.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						runTransfer();
					}
				});
		
		stopTransferItem = new JButton(	new ImageIcon(EnvConst.IMG_PATH + "control_pause.png"));
		stopTransferItem.setToolTipText("Stop");
		stopTransferItem.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Closes the data channel and resets the buttons to idle. It then marks
						// the head record unchecked with offset 0, so the next run sends the
						// access check again instead of the file request. useStop makes that run
						// re-list the remote path first.
						handleDiscTransfer();
						setTransferStatusStarted(false);
						useStop = true;
						queueModel.getObjectAtRow(0).isValid = false;
						queueModel.getObjectAtRow(0).setOffset(0L);
					}
				});
		addConnStatuses(new StatusItems(startItem,stopItem));
		// Must exist before the first replaceLocalData below, whose combo selection can reach the
		// listeners that read it.
		stopTransfer = new BoxedBoolean(true);
		setTransferStatusStarted(false);
		// Add the main menu to everything
		menubar.add(startItem);
		menubar.add(stopItem);
		menubar.add(searchItem);
		menubar.add(startTransferItem);
		menubar.add(stopTransferItem);
		mainPanel.add(menubar, BorderLayout.NORTH);
		mainPanel.add(fileMainPanel);
		this.getContentPane().add(mainPanel);

		// The local start listing uses the same top-level form as curLocalPath, so it gets no
		// Parent Dir row.
		String startPath = SystemUtils.IS_OS_WINDOWS ? "" : File.separator;
		replaceLocalData(new FileBrowse(0, startPath).getFiles());
	}
	
	public void setProgressMode(boolean inprogress){
		CardLayout cardLayout = (CardLayout)cards.getLayout();
		
		if(inprogress){
			cardLayout.show(cards,progressName);
		}else{
			cardLayout.show(cards,idleName);			
		}
	}
	
	/**
	 * Only raises the flag. The queue loop sees it on its next check, and both channels stay open.
	 */
	public void stopTransfer() {
		stopTransfer.setValue(true);
		}

	/**
	 * Does nothing without a live control channel or with an empty queue. Otherwise it clears the
	 * stop flag, disables Go and asks the server to start the transfer.
	 */
	public void runTransfer() {
		if (client == null || !client.isConnected()) {
			return;
		}
		if (queueModel.data.size() > 0) {
			stopTransfer.setValue(false);
			startTransferItem.setEnabled(false);
			sendStartTransferRequest();
		}
	}

	public void setTransferStatusStarted(boolean start) {
		if (start) {
			startTransferItem.setEnabled(false);
			stopTransferItem.setEnabled(true);
		} else {
			startTransferItem.setEnabled(true);
			stopTransferItem.setEnabled(false);
		}
	}
	
	/**
	 * StartTransfer carries an empty text. It is not sent when the channel is missing or closed,
	 * and any failure is only printed.
	 */
	public void sendStartTransferRequest(){
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			Message message = new Message(
					FileOperations.StartTransfer.ordinal(), "");
			message.write(dos);
			ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
			
			if (client != null && client.isConnected()) {
				client.write(buffer);
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the data channel to the same host at the given port, logs in on it as a transfer
	 * connection, and starts the transfer worker on it. If the channel cannot open, the stop flag
	 * is raised, the buttons return to idle and an error dialog is shown. A failed login write is
	 * only printed, and the worker is still started.
	 */
	public void runTransferConnect(int newport){
		// Create the address based on the host and the port number
		transferAddress = new InetSocketAddress(site.getHost(), newport);
		// Creating the channel
		try {	
			transclient = SocketChannel.open(transferAddress);
			
		} catch (IOException e) {
			e.printStackTrace();
			// Without the data channel nothing is transferred: the queue waits for Go again.
			stopTransfer.setValue(true);
			setTransferStatusStarted(false);
			JOptionPane.showMessageDialog(this,"Problem Connecting","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The same login fields as the control channel, but with the TRANSFER_SITE connection
		// type.
		ServerLoginMessage login = new ServerLoginMessage(
				FileOperations.Login.ordinal(),"Server",site.getUser().getUsername(),site.getUser().getPassword(),
				EnvConst.LPDC_VERSION,ConnType.TRANSFER_SITE.ordinal(),site.getUser().getNickName(), IPGetter.getLocalAddress(),
				IPGetter.getRemoteIpAddress()
				);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);	
		
		try {
			login.write(dos);
			ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
			transclient.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		transferWorker = new FileTransferClient(transclient,this,fileMessages,statusMessages,stopTransfer);
		
		threadPool.submit(transferWorker);
	}


	/**
	 * Works on the queue head until stopped, emptied, or waiting on the server. Folders expand
	 * into the queue, and rows that are neither folder nor file are dropped. A file is
	 * access-checked first, then on a later call handed to the transfer worker and requested. Each
	 * return from the file branch leaves the record at the head, so the next call resumes with it.
	 */
	public void runProcessQueue() {
		while (!stopTransfer.getValue()
				&& queueModel.getRowCount() > 0) {
			NamedResource rec = queueModel.getObjectAtRow(0);
			// A download row whose name is empty, ".", "..", or holds a separator is dropped. The
			// name is joined onto the destination path below, and such a name would point outside
			// that folder.
			if (rec.getTransferType() == TransferType.DOWNLOAD
					&& !isPlainEntryName(rec.getName())) {
				queueModel.popFront();
				continue;
			}
			if (rec.getResourceType() == ResourceType.FOLDER) {
				// A folder becomes the current path pair, for example dest /tmp and name a give
				// /tmp/a. Records queued from it through addQueueData are stamped with these child
				// paths.
				curLocalPath = rec.getDestPath() + File.separator
						+ rec.getName();
				curRemotePath = rec.getRemotePath() + 
						File.separator + rec.getName();
				if (curLocalPath != prevLocalPath) {
					prevLocalPath = curLocalPath;
					refreshCurLocalPath();
				}
				queueModel.popFront();
				if (rec.getTransferType() == TransferType.UPLOAD) {
					// For an upload, creates the folder on the server, then appends the local
					// folder's contents at the end of the queue, behind the rows already waiting.
					sendCreatePath(curRemotePath);
					List<NamedResource> temprecs = new FileBrowse(
							TransferType.UPLOAD, curLocalPath).getFiles();
					addQueueData(temprecs);					
				} else if (rec.getTransferType() == TransferType.DOWNLOAD) {
					// For a download, makes the local folder if it is missing, asks for the remote
					// folder's listing with LIST_TO_QUEUE, and returns. The loop does nothing more
					// until called again.
					File afile = new File(rec.getDestPath()
							+ File.separator + rec.getName());
					if (!afile.exists())
						afile.mkdir();
					sendPathRequest(rec.getRemotePath()	+ File.separator
							+ rec.getName(),ChannelSubCodeType.LIST_TO_QUEUE);
					return;
				}
			} else if (rec.getResourceType() == ResourceType.FILE) {
				// A file row makes its own stored paths the current ones.
				curLocalPath = rec.getDestPath();
				curRemotePath = rec.getRemotePath();
				int useFileRight = FileOperations.NoOp.ordinal();
				if (rec.getTransferType() == TransferType.DOWNLOAD) {
					useFileRight = FileOperations.Download.ordinal();
					// The resume point for a download is the size of the local copy. File.length
					// gives 0 for a missing file, so a 4096-byte partial copy resumes at 4096 and
					// a new file starts at 0.
					long offset = (new File(rec.getDestPath()
							+ File.separator + rec.getName())).length();
					rec.setOffset(offset);
				} else if (rec.getTransferType() == TransferType.UPLOAD) {
					useFileRight = FileOperations.Upload.ordinal();
				}
				refreshCurLocalPath();
				// This is a reference comparison (==), so it holds only when curRemotePath is the
				// same String object last stored in prevRemotePath and no Stop came since.
				// Otherwise the else branch stores the path, re-lists the remote pane and returns,
				// leaving the request for a later call.
				if (curRemotePath == prevRemotePath && !useStop) {
					// Stays NoOp when the transfer type is neither download nor upload. Nothing is
					// sent in that case.
					if (useFileRight == FileOperations.NoOp.ordinal())
						return;
					// An unchecked record first gets an AccessCheck carrying the intended
					// operation, and this call returns. setCurFileValid is what marks the head
					// valid with an offset, and removeInvalidQueue is what drops it.
					if (!rec.isValid) {
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(baos);
							FileRequestMessage message = new FileRequestMessage(
									FileOperations.AccessCheck.ordinal(),
									rec.getRemotePath(), rec, useFileRight);
							message.write(dos);
							ByteBuffer buffer = ByteBuffer.wrap(baos
									.toByteArray());
							client.write(buffer);
						} catch (IOException e) {
							e.printStackTrace();
						}
						return;
					}
					try {
						// Waits until the transfer worker takes the job, so the worker holds the
						// file details before the server is asked to send or receive the file.
						fileMessages.put(new FileTransferMsg(rec.getTransferType(),
								rec.getName(), rec.getDestPath(), rec.getOffset(), rec
								.getSize(), rec.getRemotePath()));
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					try {
						// The Download or Upload request goes out on the control channel only
						// after that hand-off. A write failure here is ignored.
						FileMessage message = new FileMessage(useFileRight, rec
								.getRemotePath(), rec);
						message.write(dos);
						ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
						client.write(buffer);
					} catch (IOException e) {
					}
					return;
				} else {
					// Clears useStop, records the remote path and re-lists the remote pane. The
					// next call for this record is then compared against the recorded path.
					if (useStop)
						useStop = false;
					prevRemotePath = curRemotePath;
					refreshCurRemotePath();
					return;
				}
			} else {
				// A Parent Dir or drive row is neither a folder nor a file, and is dropped.
				queueModel.popFront();
			}
		}
		// Only an emptied queue resets the buttons. A stop or a wait for the server leaves them as
		// they are.
		if (queueModel.data.size() == 0) {
			stopTransferItem.setEnabled(false);
			startTransferItem.setEnabled(true);
		}
	}

	/**
	 * Re-reads curLocalPath from disk. It adds a Parent Dir row unless the path is the top level:
	 * "" on Windows or the separator elsewhere. The empty statement after the condition is what
	 * skips that row.
	 */
	public void refreshCurLocalPath() {
		List<NamedResource> temprecs = new FileBrowse(0,
				curLocalPath).getFiles();

		if ((curLocalPath.equals("") && SystemUtils.IS_OS_WINDOWS)
				|| (curLocalPath.equals(File.separator) && !SystemUtils.IS_OS_WINDOWS));
		else
			temprecs.add(0, new NamedResource("Parent Dir",	ResourceType.PARENT_DIR, 0L));

		replaceLocalData(temprecs);
	}

	/**
	 * Asks the server to list curRemotePath into the remote pane. The spinner stays until the
	 * listing is applied or the request is refused.
	 */
	public void refreshCurRemotePath() {
		sendPathRequest(curRemotePath,ChannelSubCodeType.LIST_TO_REMOTE);
	}

	public void navigateRemotePath(String path) {
		curRemotePath = path;
		refreshCurRemotePath();
	}

	/**
	 * The server refused a request: the listing shown stays, the current remote path goes back to
	 * the one it shows (the newest in the path history), and the user is told why.
	 */
	public void handleRefusal(String text) {
		curRemotePath = remotePathHistoryModel.getElementAt(0);
		setProgressMode(false);
		JOptionPane.showMessageDialog(this, text, "Refused", JOptionPane.WARNING_MESSAGE);
	}

	public FileSearchDialog getSearchDlg() {
		return searchDialog;
	}

	public SiteInfo getSite() {
		return site;
	}

	public class ResListRenderer extends DefaultListCellRenderer {
		private Map<Object, Icon> icons = null;

		public ResListRenderer(Map<Object, Icon> icons) {
			this.icons = icons;
		}

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label = (JLabel) super.getListCellRendererComponent(list,
					((NamedResource) value).getName(), index, isSelected,
					cellHasFocus);
			Icon icon = icons.get(((NamedResource) value).getResourceType());
			label.setIcon(icon);
			return label;
		}
	}

	/**
	 * Replaces the rows and pushes curLocalPath onto the history, so curLocalPath must already
	 * name the listed folder. Selecting index 0 shows that path in the combo box.
	 */
	public void replaceLocalData(List<NamedResource> input) {
		localmodel.clearData();
		localmodel.addFileData(input);
		localPathHistoryModel.addItem(curLocalPath);
		localPath.setSelectedIndex(0);
	}

	/**
	 * Same as the local version, and also hides the spinner. curRemotePath must already hold the
	 * listed path, because that is what goes into the history.
	 */
	public void replaceRemoteData(List<NamedResource> input) {
		remotemodel.clearData();
		remotemodel.addFileData(input);
		remotePathHistoryModel.addItem(curRemotePath);
		remotePath.setSelectedIndex(0);
		setProgressMode(false);
	}

	/**
	 * A negative offset leaves the head unchecked, so the next runProcessQueue pass sends the
	 * access check again.
	 */
	public void setCurFileValid(Long offset) {
		if (offset >= 0) {
			queueModel.getObjectAtRow(0).isValid = true;
			queueModel.getObjectAtRow(0).setOffset(offset);
		}
	}
	
	public void removeInvalidQueue(){
		queueModel.popFront();
	}
	
	public void removeQueueData(int row){
		if(row >= 0){
			queueModel.removeObjectAtRow(row);			
		}
	}
	
	/**
	 * Search results keep their own remote paths. Only the destination is set, to curLocalPath.
	 */
	public void addDownloadFromSearch(List<NamedResource> input) {
		queueModel.addQueueDataFromSearch(input);
	}

	/**
	 * Each record becomes a TransNamedResource row stamped with the current local and remote
	 * paths.
	 */
	public void addQueueData(List<NamedResource> input) {
		queueModel.addQueueData(input);
	}

	/**
	 * Runs on the ConnectionRunner thread. It sends the login and reads the server's reply code.
	 * On 0 it starts the FileClient worker, marks the manager connected and lists the remote path.
	 * Any other code is shown through FailureType and the channel is closed. Open or read failures
	 * show one error dialog, and the spinner card is cleared at the end in every case.
	 */
	public void runChannelClientWorker() {
		ServerLoginMessage login = new ServerLoginMessage(
				FileOperations.Login.ordinal(),"Server",site.getUser()	.getUsername(),site.getUser().getPassword(),
				EnvConst.LPDC_VERSION,ConnType.FILE_SITE.ordinal(), site.getUser().getNickName(), IPGetter.getLocalAddress(), IPGetter.getRemoteIpAddress()
				);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			login.write(dos);
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());

		// Create the address based on the host and the port number
		try {
			address = new InetSocketAddress(site.getHost(), site.getPort());
			// Creating the channel
			client = SocketChannel.open(address);
			try {
				client.write(buffer);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			ByteBuffer portBuff = ByteBuffer
					.allocate(NetworkConsts.BUFFER_SIZE);
			int bytesread = 0;
			int newport = 0;
			// Wait for the server's reply code; 0 means the login was accepted
			do {
				// The loop ends once some bytes were read, or when read returns -1 at the end of
				// the stream.
				if ((bytesread = client.read(portBuff)) == -1)
					break;
			} while (bytesread <= 0);
			// flip makes the bytes just read readable, and getInt takes the first four as a
			// big-endian int. With fewer than four bytes getInt throws, and the generic catch
			// below shows the connection error.
			portBuff.flip();
			newport = portBuff.getInt();
			if (newport == 0) {
				worker = new FileClient<>(cm,this,client,site);
				threadPool.submit(worker);
				isConnected = true;
				cm.updateConnStatuses(this,true);
				// An empty string stands in for a null path so that the listing request can be
				// written.
				curRemotePath = (curRemotePath == null? "" : curRemotePath);
				sendPathRequest(curRemotePath,ChannelSubCodeType.LIST_TO_REMOTE);
			} else {
				try {
					String invalidMsg = FailureType.getMessage(newport);
					JOptionPane.showMessageDialog(this,invalidMsg);
					client.close();
				} catch (IOException e) {
				}
				isConnected = false;
				setTransferStatusStarted(false);
				cm.updateConnStatuses(this,false);
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this,"Problem Connecting","Error",JOptionPane.ERROR_MESSAGE);	
			IOUtils.closeQuietly(client);
		} catch(Exception ex){
			JOptionPane.showMessageDialog(this,"Problem Connecting","Error",JOptionPane.ERROR_MESSAGE);
			IOUtils.closeQuietly(client);
		}
		setProgressMode(false);
	}

	/**
	 * Shows the spinner, then sends a List message with the path and the sub code. Without a live
	 * channel nothing is sent and the spinner stays; failures are only printed.
	 */
	public void sendPathRequest(String path, int channelSubCodeMsg) {
		try {
			setProgressMode(true);
			FileListMessage message = new FileListMessage(
					FileOperations.List.ordinal(), path,channelSubCodeMsg);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			message.write(dos);
			ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
			if(client != null && client.isConnected()){
				client.write(buffer);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike sendPathRequest, this does not check the channel first. Any failure, including a
	 * missing channel, ends in the catch, which only prints.
	 */
	public void sendCreatePath(String path) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			Message message = new Message(
					FileOperations.CreatDir.ordinal(), path);
			message.write(dos);
			ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
			client.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same framing as sendStartTransferRequest, but with the StopTransfer operation and written
	 * without a connection check.
	 */
	public void sendStopTransfer() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			Message message = new Message(
					FileOperations.StopTransfer.ordinal(), "");
			message.write(dos);
			ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
			client.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True for a lone backslash or slash, ignoring surrounding spaces. "" and drive roots such as
	 * C:\ do not count here.
	 */
	public boolean isRootPath(String path) {
		if (path.trim().equals("\\") || path.trim().equals("/"))
			return true;
		else
			return false;

	}

	/**
	 * Accepts only a single path element: not null, not blank, not . or .., and free of both slash
	 * kinds and of the platform separator. For example a.txt passes, while ../a.txt and sub/a.txt
	 * fail.
	 */
	private boolean isPlainEntryName(String name) {
		if (name == null)
			return false;
		String trimmed = name.trim();
		if (trimmed.isEmpty() || trimmed.equals(".") || trimmed.equals(".."))
			return false;
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.contains(File.separator);
	}
	@Override
	public String getObjName() {
		return name;
	}
	@Override
	public void setObjName(String name) {
		this.name = name;
	}
	public ActionListener getConnectionAction() {
		return new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg) {
				// A new ConnectionRunner is needed for each attempt, because a SwingWorker runs
				// only once.
				if(!isConnected){
					new ConnectionRunner().execute();
			}
		}
		};		
	}
				
	public ActionListener getDisconnectAction(){
		return new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				handleDisconnect();
			}			
		};
	}
	/**
	 * Raises the stop flag, stops the worker's idle thread and closes the control channel, then
	 * cancels the worker. It then marks the manager disconnected and resets the remote pane and
	 * the queue head. It expects a prior accepted login, since worker is only set then.
	 */
	public void handleDisconnect(){
		stopTransfer.setValue(true);
		worker.stopIdleThread(); 

		try {
			client.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		worker.cancel(true);
		isConnected = false;
		cm.updateConnStatuses(this,false);
		resetFields();
	}
	
	/**
	 * Raises the stop flag before closing the data channel, then ends the transfer worker, which
	 * would otherwise go on waiting for a next file.
	 */
	public void handleDiscTransfer(){
		stopTransfer.setValue(true);
		try {
			transclient.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		transferWorker.cancel(true);
		
	}
	
	/**
	 * Keeps the queue but makes its head unchecked with offset 0, so after reconnecting that
	 * record goes through the access check again.
	 */
	public void resetFields() {
		remotemodel.clearData();
		setTransferStatusStarted(false);

		if (queueModel.data.size() > 0) {
			queueModel.getObjectAtRow(0).isValid = false;
			queueModel.getObjectAtRow(0).setOffset(0L);
		}
	}

	/**
	 * Rows are TransNamedResource records. Row 0 is the record runProcessQueue, setCurFileValid
	 * and the Stop button work on, and progress and rate updates address rows by index.
	 */
	public class QueueModel extends AbstractTableModel {
		public List<TransNamedResource> data;
		public List<JProgressBar> progressBars;
		private String[] columnNames = { "File Name", "Remote Path","Destination Path", "Progress", "Transfer Rate" };
		public Class[] columnTypes = new Class[] { String.class, String.class,String.class, Integer.class, String.class };

		public QueueModel() {
			data = new ArrayList<TransNamedResource>();
			progressBars = new ArrayList<JProgressBar>();
		}

		public void addQueueDataFromSearch(List<NamedResource> input) {
			TransNamedResource newTransRec;
			for (NamedResource res : input) {
				newTransRec = new TransNamedResource(res);
				newTransRec.setDestPath(curLocalPath);
				data.add(newTransRec);
			}
			// The inserted range covers the new tail, for example 3 existing rows plus 2 new
			// records report rows 3 to 4.
			fireTableRowsInserted(data.size() - input.size(), data.size() - 1);
		}
		
		public void addQueueData(List<NamedResource> input) {
			TransNamedResource newTransRec;
			for (NamedResource res : input) {
				newTransRec = new TransNamedResource(res);
				newTransRec.setDestPath(curLocalPath);
				newTransRec.setRemotePath(curRemotePath);
				data.add(newTransRec);
			}
			fireTableRowsInserted(data.size() - input.size(), data.size() - 1);
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}
		
		public void removeObjectAtRow(int row){
			if(row >= 0){
				data.remove(row);
				fireTableRowsDeleted(row,row);
			}
		}

		/**
		 * Column 3 takes an Integer progress and column 4 a Long rate; other columns are ignored.
		 * No event is fired here, so updateProgress and updateTransRate add the cell update.
		 */
		public void setValueAt(Object value, int row, int col) {
			if (data != null && data.size() > 0) {
				TransNamedResource res = data.get(row);
				switch (col) {
				case 3:
					res.setProgress((Integer) value);
					break;
				case 4:
					res.setProccessRate((Long) value);
				}
			}
		}

		public void updateProgress(Integer progress, int row, int col) {
			setValueAt(progress, row, col);
			fireTableCellUpdated(row, col);
		}

		public void updateTransRate(Long rate, int row, int col) {
			setValueAt(rate, row, col);
			fireTableCellUpdated(row, col);
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Class getColumnClass(int col) {
			return columnTypes[col];
		}

		/**
		 * Column 0 returns the record itself for the name renderer. Column 4 shows a formatted
		 * rate only once progress is above zero, and an empty string before that.
		 */
		public Object getValueAt(int row, int col) {
			if (data != null && row >= 0 && data.size() > 0
					&& data.get(row) != null) {
				TransNamedResource res = data.get(row);
				switch (col) {
				case 0:
					return res;
				case 1:
					return res.getRemotePath();
				case 2:
					return res.getDestPath();
				case 3:
					return res.getProgress();
				case 4:
					if (res.getProgress() > 0) {
						return FileList.getCannonSize(res.getProccessRate(),
								true);
					} else {
						return "";
					}
				}
			}
			return null;
		}

		/**
		 * Returns null for a negative row or an empty queue.
		 */
		public NamedResource getObjectAtRow(int row) {
			if (row >= 0 && data.size() > 0 && data.get(row) != null) {

				return data.get(row);
			}
			return null;
		}

		/**
		 * Does nothing on an empty queue.
		 */
		public void popFront() {
			if (data.size() > 0) {
				data.remove(0);
				fireTableRowsDeleted(0, 0);
			}
		}
		public void clearData(){
			data.clear();
			fireTableDataChanged();
		}
	}

	/**
	 * Rows of one directory listing in the order given. Column 0 returns the record for
	 * FileCellRenderer, and column 1 returns a formatted size for files only.
	 */
	public class FileTableCustModel extends AbstractTableModel {
		public List<NamedResource> data;
		private String[] columnNames = { "File Name", "Size" };
		public Class[] columnTypes = new Class[] { Object.class, Long.class };

		public FileTableCustModel() {
			data = new ArrayList<NamedResource>();
		}

		/**
		 * Appends the input after the existing rows, keeping its order, and reports the new rows
		 * as one inserted range.
		 */
		public void addFileData(List<NamedResource> input) {
			int i = data.size();
			for (NamedResource res : input) {
				data.add(i, res);
				i++;
			}
			fireTableRowsInserted(data.size() - input.size(), data.size() - 1);
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}

		public void setValueAt(Object value, int row, int col) {
			NamedResource res = data.get(row);
			switch (col) {
			case 3:
				data.set(row, res);
			}
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Class getColumnClass(int col) {
			return columnTypes[col];
		}

		public Object getValueAt(int row, int col) {
			if (row >= 0) {
				NamedResource res = data.get(row);
				switch (col) {
				case 0:
					return res;
				case 1:
					if (res.getResourceType() == ResourceType.FILE)
						return FileList.getCannonSize(res.getSize());
					else
						return "";
				}
			}
			return null;
		}

		/**
		 * Returns null for a negative row, which getSelectedRow gives when nothing is selected.
		 */
		public NamedResource getObjectAtRow(int row) {
			if (row < 0)
				return null;
			return data.get(row);
		}
		public void popFront(){
			data.remove(0);
			fireTableRowsDeleted(0,0);
		}
		public void clearData(){
			data.clear();
			fireTableDataChanged();
		}
	}
	
	/**
	 * One progress bar serves every progress cell. Each call sets a value in the range 0..100 and
	 * returns the same component for the table to paint.
	 */
	class ProgressCellRenderer extends JProgressBar implements TableCellRenderer
	{
	    //constructor
	    public ProgressCellRenderer()
	    {
	        super(JProgressBar.HORIZONTAL, 0, 100);
	        setOpaque(true);
	        setStringPainted(true);
	    }

	    public Component getTableCellRendererComponent(JTable table,
	        Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {
	        setValue((Integer)value);
	        return this;
	    }
	}
	
	class FileCellRenderer extends JLabel implements TableCellRenderer
	{
	    //constructor
	    public FileCellRenderer()
	    {
	        setOpaque(true);
	    }

	    /**
	     * The label is reused for every cell, so each call sets its text, icon and colours again
	     * from the record and the selection state.
	     */
	    public Component getTableCellRendererComponent(JTable table,
	        Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {
	    	NamedResource selrec = (NamedResource)value;
	    	if(selrec != null){
		        setText(selrec.getName());
		        if(selrec.getResourceType() == ResourceType.DRIVE)
		        	setIcon(new ImageIcon(EnvConst.IMG_PATH + "drive.png"));
		        else if(selrec.getResourceType() == ResourceType.PARENT_DIR)
		        	setIcon(new ImageIcon(EnvConst.IMG_PATH + "arrow_turn_left.png"));
		        else if(selrec.getResourceType() == ResourceType.FOLDER)
		        	setIcon(new ImageIcon(EnvConst.IMG_PATH + "folder.png"));
		        else if(selrec.getResourceType() == ResourceType.FILE)
		        	setIcon(new ImageIcon(EnvConst.IMG_PATH + "Document.png"));
		        if (isSelected) {
		            setForeground(table.getSelectionForeground());
		            setBackground(table.getSelectionBackground());
		         }
		        else {
		            setForeground(table.getForeground());
		            setBackground(table.getBackground());
		         }
	    	}
	        return this;
	    }
	}
	
	class FileCellRendererQueue extends JLabel implements TableCellRenderer
	{
	    public FileCellRendererQueue()
	    {
	        setOpaque(true);
	    }

	    public Component getTableCellRendererComponent(JTable table,
	        Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {
	    	// Queue column 0 holds TransNamedResource rows, rendered the same way as in the file
	    	// tables.
	    	TransNamedResource selrec = (TransNamedResource)value;
	        setText(selrec.getName());
	        if(selrec.getResourceType() == ResourceType.DRIVE)
	        	setIcon(new ImageIcon(EnvConst.IMG_PATH + "drive.png"));
	        else if(selrec.getResourceType() == ResourceType.PARENT_DIR)
	        	setIcon(new ImageIcon(EnvConst.IMG_PATH + "arrow_turn_left.png"));
	        else if(selrec.getResourceType() == ResourceType.FOLDER)
	        	setIcon(new ImageIcon(EnvConst.IMG_PATH + "folder.png"));
	        else if(selrec.getResourceType() == ResourceType.FILE)
	        	setIcon(new ImageIcon(EnvConst.IMG_PATH + "Document.png"));
	        if (isSelected) {
	            setForeground(table.getSelectionForeground());
	            setBackground(table.getSelectionBackground());
	         }
	        else {
	            setForeground(table.getForeground());
	            setBackground(table.getBackground());
	         }
	        return this;
	    }
	}
	
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Context menu for one listing pane. isRemote decides whether Add to queue makes downloads
	 * from the remote pane or uploads from the local one, and whether Delete asks the server or
	 * deletes on disk.
	 */
	class DirPopupMenu extends JPopupMenu {
		boolean isRemote;
		public JMenuItem addtoQueue = new JMenuItem("Add to queue");
		public JMenuItem delete = new JMenuItem("Delete");
		public JMenuItem addFolder = new JMenuItem("New Folder");
		public JMenuItem rename = new JMenuItem("Rename");

		public DirPopupMenu(boolean isRemote) {
			if (isRemote) {
				addtoQueue.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Each selected record is stamped with both current paths and a transfer
						// type before it is queued, and these are the same record objects the
						// listing shows.
						int[] selrows = remoteListing.getSelectedRows();
						List<NamedResource> newrecs = new ArrayList<NamedResource>();
						for (int row : selrows) {
							NamedResource rec = remotemodel.getObjectAtRow(row);
							if (rec != null) {
								rec.setDestPath(curLocalPath);
								rec.setRemotePath(curRemotePath);
								rec.setTransferType(TransferType.DOWNLOAD);
								newrecs.add(rec);
							}
						}
						addQueueData(newrecs);
					}
				});
				add(addtoQueue);

				delete.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						NamedResource selRec = remotemodel
								.getObjectAtRow(remoteListing.getSelectedRow());
						if (selRec != null) {
							selRec.setRemotePath(curRemotePath);
							// The dialog defaults to No. Only the first button, Yes, returns 0 and
							// leads to a delete.
							Object[] options = { "Yes", "No" };
							int dialogResult = JOptionPane
									.showOptionDialog(
											null,
											"Are you sure you want to delete: "
													+ curRemotePath
													+ File.separator
													+ selRec.getName(),
											"Warning",
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.WARNING_MESSAGE, null,
											options, options[1]);
							if (dialogResult == 0) {
								try {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									DataOutputStream dos = new DataOutputStream(
											baos);
									// The Delete message names the current remote folder and the
									// record. A write failure is ignored.
									FileMessage message = new FileMessage(
											FileOperations.Delete.ordinal(),
											curRemotePath, selRec);
									message.write(dos);
									ByteBuffer buffer = ByteBuffer
											.wrap(baos.toByteArray());
									client.write(buffer);
								} catch (IOException e1) {
								}
							}
						}
					}
				});
				add(delete);
			} else {
				addtoQueue.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int[] selrows = localListing.getSelectedRows();
						List<NamedResource> newrecs = new ArrayList<NamedResource>();
						for (int row : selrows) {
							NamedResource rec = localmodel.getObjectAtRow(row);
							if (rec != null) {
								rec.setDestPath(curLocalPath);
								rec.setRemotePath(curRemotePath);
								rec.setTransferType(TransferType.UPLOAD);
								newrecs.add(rec);
							}
						}
						addQueueData(newrecs);
					}
				});
				add(addtoQueue);

				delete.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						NamedResource rec = localmodel
								.getObjectAtRow(localListing.getSelectedRow());
						if (rec != null) {
							Object[] options = { "Yes", "No" };
							int dialogResult = JOptionPane
									.showOptionDialog(
											null,
											"Are you sure you want to delete: "
													+ curLocalPath
													+ File.separator
													+ rec.getName(),
											"Warning",
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.WARNING_MESSAGE, null,
											options, options[1]);
							if (dialogResult == 0) {
								// A folder is removed with everything under it, and a file with
								// File.delete. The pane is re-read afterwards.
								if (rec.getResourceType() == ResourceType.FOLDER) {
									try {
										FileUtils.deleteDirectory(new File(
												curLocalPath + File.separator
														+ rec.getName()));
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								} else if (rec.getResourceType() == ResourceType.FILE) {
									File delFile = new File(curLocalPath
											+ File.separator + rec.getName());
									delFile.delete();
								}
								refreshCurLocalPath();
							}
						}
					}
				});
				add(delete);
			}
		}
	}


}
