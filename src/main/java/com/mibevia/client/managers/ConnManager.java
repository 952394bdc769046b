/*
 * Runs the main desktop window: a navigation tree on the left, a layered desktop of internal
 * manager frames in the centre, and a menu bar whose tile settings arrange those frames. Adding a
 * chat or file client, or a chat or file server, builds its manager frame, puts it on the desktop
 * and in the shared lists, records its start/stop pair in connStatuses, hangs a node for it under
 * the matching tree group, rebuilds the tree model and writes the affected data to a .dat file
 * with Java object serialization. The constructor reads those files back through deserialize and
 * rebuilds the frames, starting the ones marked to auto-connect or auto-start. Mouse clicks on the
 * tree bring frames forward, open site managers or add-server actions, or show a
 * connect/disconnect popup whose items are kept in step through connStatuses.
 */
package com.mibevia.client.managers;

import com.mibevia.client.actions.AddChatServerAction;
import com.mibevia.client.actions.AddFileServerAction;
import com.mibevia.client.ui.components.ConnMenu;
import com.mibevia.client.ui.dialogs.ChatFileAdvertDialog;
import com.mibevia.client.ui.dialogs.SiteManager;
import com.mibevia.client.ui.domain.NavTreeModel;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.AddressBanInfo;
import com.mibevia.entities.ConnType;
import com.mibevia.entities.FavRoomInfo;
import com.mibevia.entities.NavTreeInfo;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.FileOperations;
import com.mibevia.enums.IconType;
import com.mibevia.enums.NavType;
import com.mibevia.managers.AbstractManager;
import com.mibevia.managers.helpers.ScreenTileObj;
import com.mibevia.managers.helpers.TileMenuItems;
import com.mibevia.messages.AdvertItem;
import com.mibevia.resource.SecuredFileResource;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredInfoItem;
import com.mibevia.resource.UserCredential;
import com.mibevia.resource.UserInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ConnManager extends JFrame 
{

    
    /**
     * Keyed by the icon name strings in userIcons; makeUserIconMap fills it once, from main,
     * before the frame is built.
     */
    static Map<Object, Icon> userIconMap = new HashMap<>();
    /**
     * Each name is turned into the file IMG_PATH + name + ".png" by makeUserIconMap.
     */
    static String[] userIcons = {
        "user",
        "user_add",
        "user_comment",
        "user_delete",
        "user_edit",
        "user_female",
        "user_go",
        "user_gray",
        "user_green",
        "user_orange",
        "user_red",
        "user_suit"
    };
    /**
     * Counter behind movePanelToFront: each call pre-increments it, so the first frame brought
     * forward gets recentIndex 2 and every later call gets a strictly larger value.
     */
    int mostRecentIndex = 1;
    
    JMenuBar menubar;
    TileMenuItems tileMenus;
    JDesktopPane desktop;
    JPanel mainDisplay;
    public JTree navTree;
    
    public NavTreeInfo rootNavItem;
    NavTreeInfo selNodeInfo;
    
    SiteManager chatSiteMan;
    SiteManager fileSiteMan;
    
    public SiteInfo chatSiteGroups;
    public SiteInfo fileSiteGroups;
    public List<SiteInfo> activeChatSites = new ArrayList<>();
    public List<SiteInfo> activeFileSites = new ArrayList<>();
    public List<SecuredResource> chatServers = new ArrayList<>();
    public List<SecuredFileResource> fileServers = new ArrayList<>();
    
    /**
     * For each manager, element 0 is the manager's own start/stop pair added by addNavItem;
     * element 1, when present, is the pair of the last popup menu shown for it from the tree.
     */
    public Map<AbstractManager, List<StatusItems>> connStatuses = new HashMap<>();

    
    public List<NavType> navTypes;
    public Map<Integer, List<AbstractManager> > navMenus = new HashMap<>();
    public List<ChatClientManager> chatClients = new ArrayList<>();
    public List<FileClientManager> fileClients = new ArrayList<>();
    public List<AbstractManager> desktopManagers = new ArrayList<>();
    
    /**
     * Every manager frame is appended here when created, and each site manager is appended again
     * on every open, so one frame can appear more than once; removeElement in removeManagers drops
     * only the first match.
     */
    Vector popups = new Vector();
    
    /**
     * Ordinals of ChatOperations, filled by initRightsArrays and handed to every
     * ChatUserServerManager; being ordinals, the values follow the declaration order of that enum.
     */
    public List<Integer>  defaultChatRights = new ArrayList<>();
    /**
     * Maps a display label to a ChatOperations ordinal; passed to each chat server manager.
     */
    Map<String, Integer> chatRights = new HashMap<>();
    /**
     * Same labels as chatRights plus "Advertise"; passed to room managers built in
     * addRoomManFrame.
     */
    Map<String, Integer> roomRights = new HashMap<>();
    public Map<String, Integer> chatRoomActions = new HashMap<>();
    List<Integer>  defaultFileRights = new ArrayList<>();
    /**
     * Display label to FileOperations ordinal, passed to each file server manager with
     * defaultFileRights.
     */
    Map<String, Integer> fileRights = new HashMap<>();
    Map<NavType, String> navTypeNameMap = new HashMap<>();
    /**
     * Replaced wholesale by deserialize; client frames keep the list object they were given, so
     * the file is read before any chat client frame is built.
     */
    List<FavRoomInfo> favoriteRooms = new ArrayList<>();
    JMenu tempmenu = null;
    
    
    
    /**
     * Builds one ImageIcon per name; static because main calls it before any ConnManager exists.
     */
    static void makeUserIconMap() {
        for(String userIcon:userIcons) {
            userIconMap.put(userIcon, new ImageIcon(EnvConst.IMG_PATH + userIcon + ".png"));
        }
    }
    
    /**
     * Makes sure the root holds one folder group per entry of navTypes, named through
     * navTypeNameMap; a group that already exists is left as it is. Each new group gets an "Add"
     * child with the ADD_ITEM icon and the group's NavType as item type, and the tree click
     * handler later switches on that type. The "Add" node carries a null site and null frame.
     */
    public void makeTreeGroups() {
        for(NavType curNav : navTypes) {
            NavTreeInfo navItem = rootNavItem.getGroupByType(curNav);
            if(navItem == null) {
                navItem = new NavTreeInfo(curNav, IconType.FOLDER, navTypeNameMap.get(curNav), null, null, false, true);
                NavTreeInfo addItem = new NavTreeInfo(curNav, IconType.ADD_ITEM, "Add", null, null, false, false);
                
                navItem.addChild(addItem);
                rootNavItem.addGroupItem(navItem);
            }
        }
    }
    
    /**
     * Returns null when the root has no group for the type; otherwise whatever the group's
     * findChildByManager lookup yields.
     */
    public NavTreeInfo findTreeInfo(NavType navTypeSel, AbstractManager manager) {
        NavTreeInfo group;
        NavTreeInfo ret = null;
        
        group = rootNavItem.getGroupByType(navTypeSel);
        if(group != null) {
            ret = group.findChildByManager(manager);
        }
        return ret;
    }
    
    /**
     * removeNavItem first drops the status entry, list entries and tree node and writes the data
     * file; the frame is then hidden and taken off the desktop, and the file for the type is
     * written once more.
     */
    public void removeManagers(NavType navTypeSel, AbstractManager manager) {
        removeNavItem(navTypeSel, manager);
        manager.setVisible(false);
        desktop.remove(manager);
        popups.removeElement(manager);
        this.serialize(navTypeSel);
    }
    
    
    
    /**
     * For CHAT_CLIENT the frame is built with isAdd true, so it never auto-connects here, and the
     * chat site files are written; the final serialize(CHAT_CLIENT) falls into the same case and
     * writes both chat site files a second time. The FILE_CLIENT case mirrors this, and any other
     * type only reaches the final serialize call.
     */
    public void addClientSite(NavType navType, SiteInfo site) {
        switch(navType) {
            case CHAT_CLIENT:
                this.addChatClientFrame(site, true);
                this.serialize(NavType.CHAT_SITE);
                break;
            case FILE_CLIENT:
                this.addFileClientFrame(site, true);
                this.serialize(NavType.FILE_SITE);
                break;
            default:
                break;
        }
        this.serialize(navType);
    }
    
    /**
     * Registers a chat client frame in every structure the window tracks: the desktop on layer 1,
     * popups, chatClients, desktopManagers, connStatuses and the tree. isAdd is false only when
     * deserialize restores an active site, and only then can autoConnect start a connection.
     */
    public void addChatClientFrame(SiteInfo site, boolean isAdd) {
        ChatClientManager ccm = new ChatClientManager(site, this, favoriteRooms);
        desktop.add(ccm,new Integer(1));
        popups.addElement(ccm);
        chatClients.add(ccm);
        desktopManagers.add(ccm);
        
        // Giving the new frame the highest recentIndex before positionFrames re-tiles lets the
        // tiling see it as the most recent frame.
        this.movePanelToFront(ccm);
        tileMenus.curTileSetting.positionFrames();
        
        // Must run before the node can be right-clicked: the popup handler reads connStatuses for
        // the frame and takes a subList of that list.
        addNavItem(NavType.CHAT_CLIENT, ccm);

        // The leaf keeps both the frame and the site, which the click handler reads back with
        // getFrame and getSite, and findManager looks up by site.
        NavTreeInfo navItem = rootNavItem.createCheckedGroup(NavType.CHAT_CLIENT, "Chat Client");
        navItem.addChild(new NavTreeInfo(NavType.CHAT_CLIENT, IconType.CHAT_CLIENT, site.getName(), ccm, site, false, false));
        
        this.reloadNavTree(); 
        // Only restored sites, with isAdd false, may auto-connect; a site just added by the user
        // waits for an explicit connect.
        if(!isAdd && site.autoConnect) {
            ccm.new ConnectionRunner().execute();
        }
    }
    
    /**
     * Same registration sequence as addChatClientFrame, for a file client frame listed in
     * fileClients.
     */
    public void addFileClientFrame(SiteInfo site, boolean isAdd) {
        FileClientManager fcm = new FileClientManager(this, site);
        desktop.add(fcm,new Integer(1));
        popups.addElement(fcm);
        fileClients.add(fcm);
        desktopManagers.add(fcm);
        
        this.movePanelToFront(fcm);
        tileMenus.curTileSetting.positionFrames();
        
        addNavItem(NavType.FILE_CLIENT, fcm);

        NavTreeInfo navItem = rootNavItem.createCheckedGroup(NavType.FILE_CLIENT, "File Client");
        navItem.addChild(new NavTreeInfo(NavType.FILE_CLIENT, IconType.FILE_CLIENT, site.getName(), fcm, site, false, false));

        this.reloadNavTree(); 
        if(!isAdd && site.autoConnect) {
            fcm.new ConnectionRunner().execute();
        }
    }
    
    /**
     * isnew adds the guest credential to the server before the manager is built, so the credential
     * list handed over already holds it; restored servers pass false so it is not added twice. The
     * call writes chatServers to disk but does not add the server to that list, so a new server is
     * saved only if it is already in chatServers. Auto-start is checked on every call, new or
     * restored.
     */
    public void addChatServerManFrame(SecuredResource server, boolean isnew) {
        if(isnew) { server.addServerGuestCred(); }
        ChatUserServerManager sf = new ChatUserServerManager(NavType.CHAT_SERVER, server.getName(), server, this, chatRights, server.getCredentials(), server.getBansList(), defaultChatRights, roomRights, chatRoomActions);
        
        desktop.add(sf,new Integer(1));
        desktopManagers.add(sf);
        popups.addElement(sf);
        this.movePanelToFront(sf);
        tileMenus.curTileSetting.positionFrames();
        
        addNavItem(NavType.CHAT_SERVER, sf);

        NavTreeInfo navItem = rootNavItem.createCheckedGroup(NavType.CHAT_SERVER, "Chat Server");
        navItem.addChild(new NavTreeInfo(NavType.CHAT_SERVER, IconType.CHAT_SERVER, sf.getObjName(), sf, null, false, false));
        
        this.reloadNavTree();
        this.serialize(NavType.CHAT_SERVER);
        if(server.isAutoStart()) {
            sf.runChannelServerWorker();
        }
    }
    
    /**
     * Same sequence as addChatServerManFrame for a file server, without the guest credential step;
     * the written list is fileServers.
     */
    public void addFileServerManFrame(SecuredFileResource server) {
        FileResourceServerManager sf = new FileResourceServerManager(NavType.FILE_SERVER, server.getName(), server, this, fileRights, server.getCredentials(), server.getBansList(), defaultFileRights);
        
        desktop.add(sf,new Integer(1));
        desktopManagers.add(sf);
        popups.addElement(sf);
        this.movePanelToFront(sf);
        tileMenus.curTileSetting.positionFrames();
        
        addNavItem(NavType.FILE_SERVER, sf);
        NavTreeInfo navItem = rootNavItem.createCheckedGroup(NavType.FILE_SERVER, "File Server");
        navItem.addChild(new NavTreeInfo(NavType.FILE_SERVER, IconType.FILE_SERVER, sf.getObjName(), sf, null, false, false));
                
        this.reloadNavTree();
        this.serialize(NavType.FILE_SERVER);
        if(server.isAutoStart()) {
            sf.runSecuredServerWorker();
        }
    }
    
    /**
     * Reuses the open chat site manager while it is showing; otherwise builds a new one and
     * centres it on the desktop, e.g. a 1000x800 desktop and a 400x300 frame give location (300,
     * 250). A double click on the group's "Add" node passes its null site here.
     */
    public void addChatSiteManFrame(SiteInfo site) {
        if(chatSiteMan == null || !chatSiteMan.isShowing()) {
            chatSiteMan = new SiteManager(this, NavType.CHAT_CLIENT, "Chat Site Manager", ConnType.CHAT_SITE, chatSiteGroups);
            desktop.add(chatSiteMan,new Integer(1));
            Dimension desktopSize = desktop.getSize();
            Dimension jInternalFrameSize = chatSiteMan.getSize();
            chatSiteMan.setLocation((desktopSize.width - jInternalFrameSize.width)/2,
            (desktopSize.height- jInternalFrameSize.height)/2);
        }
        chatSiteMan.setVisible(true);
        chatSiteMan.setIconifiable(true);
        chatSiteMan.toFront();
        // Runs on every call, so reopening a showing manager appends it to popups again.
        popups.addElement(chatSiteMan);
        chatSiteMan.setSelectedSite(site);
    }
    
    /**
     * File-site twin of addChatSiteManFrame, keeping fileSiteMan and the fileSiteGroups tree.
     */
    public void addFileSiteManFrame(SiteInfo site) {
        if(fileSiteMan == null || !fileSiteMan.isShowing()) {
            fileSiteMan = new SiteManager(this, NavType.FILE_CLIENT, "File Site Manager", ConnType.FILE_SITE, fileSiteGroups);
            desktop.add(fileSiteMan,new Integer(1));
            Dimension desktopSize = desktop.getSize();
            Dimension jInternalFrameSize = fileSiteMan.getSize();
            fileSiteMan.setLocation((desktopSize.width - jInternalFrameSize.width)/2,
                (desktopSize.height- jInternalFrameSize.height)/2);
        }
        fileSiteMan.setVisible(true);
        fileSiteMan.setIconifiable(true);
        fileSiteMan.toFront();
        popups.addElement(fileSiteMan);
        fileSiteMan.setSelectedSite(site);
    }
    
    /**
     * The room manager is not added to the desktop, popups or desktopManagers here; only its
     * position is set relative to the client frame.
     */
    public void addRoomManFrame(SecuredResource room, ChatClientManager ccm, List<UserCredential> creds, List<AddressBanInfo> bans, List<UserCredInfoItem> userCreds, SiteInfo site) {
        ChatRoomUserManager rf = new ChatRoomUserManager(room, this, ccm, "Manage: " + room.getName(), roomRights,  creds, bans, userCreds, site);
        rf.setLocationRelativeTo(ccm);
    }
    
    /**
     * Only constructs the dialog; no reference to it is kept.
     */
    public void addUserAdManFrame(String roomName, ChatClientManager ccm, ChatTypePanel room, List<AdvertItem> ads) {
        new ChatFileAdvertDialog(this, ccm, room, ads);
    }
    
    public List<FavRoomInfo> getFavoriteRooms() {
        return favoriteRooms;
    }
    
    /**
     * Linear scan with exact, case-sensitive equals on the stored name; the first match wins and
     * null means no room matched, which is also the result for a null argument.
     */
    public FavRoomInfo getFavoriteRoomByName(String roomname) {
        for (FavRoomInfo favRoom: favoriteRooms) {
            if (favRoom.getRoomname().equals(roomname)) {
                return favRoom;
            }
        }
        return null;
    }
    
    /**
     * Steps are ordered: rights maps and nav type names must exist before the tree groups and
     * restored server managers use them, and the desktop, tree and tileMenus must exist before
     * deserialize adds frames to them. reloadNavTree runs last, after every restored node is in
     * place.
     */
    public ConnManager() {
        super("Lilypad Chat Desktop");
       
        setIconImage(new ImageIcon(EnvConst.IMG_PATH  + "Lilypad.png").getImage());
        this.initRightsArrays();
        navTypeNameMap.put(NavType.CHAT_CLIENT, "Chat Client");
        navTypeNameMap.put(NavType.FILE_CLIENT, "File Client");
        navTypeNameMap.put(NavType.CHAT_SERVER, "Chat Server");
        navTypeNameMap.put(NavType.FILE_SERVER, "File Server");
        navTypes = new ArrayList<>();
        navTypes.addAll(Arrays.asList(
            new NavType[] {
                NavType.CHAT_CLIENT,
                NavType.FILE_CLIENT,
                NavType.CHAT_SERVER,
                NavType.FILE_SERVER,
            }
        ));
        
        setSize(1200, 1024);
        
        // With the default close action turned off, only the listener below decides; choosing "No"
        // or dismissing the dialog leaves the window open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                String[] ObjButtons = {"Yes","No"};
                int PromptResult;

              // showOptionDialog returns the index of the chosen button, so "Yes" at index 0
              // equals YES_OPTION (0); closing the dialog returns CLOSED_OPTION (-1) and the app
              // keeps running. "No" is preselected.
              PromptResult = JOptionPane.showOptionDialog(ConnManager.this,
                "Are you sure you want to exit?", 
                "Lilypad Desktop Chat", 
                JOptionPane.DEFAULT_OPTION, 
                JOptionPane.WARNING_MESSAGE,
                null, 
                ObjButtons,
                ObjButtons[1]
                );
              if (PromptResult == JOptionPane.YES_OPTION) { System.exit(0); }
            }
        });
        

        Container contentPane = getContentPane();
        Dimension pSize = new Dimension(200,100);
        Dimension mSize = new Dimension(100,100);
        final NavTreeCellRenderer renderer = new NavTreeCellRenderer();
        final CustomTreeCellEditor editor = new CustomTreeCellEditor(this.navTree, renderer);
        // Built with a default model; reloadNavTree later sees navTree as non-null and only swaps
        // its model, so this renderer, editor and mouse listener stay attached.
        navTree = new JTree();
        navTree.setCellRenderer(renderer);
        // The editor refuses every edit, so setEditable(true) in reloadNavTree never lets a node
        // be renamed.
        navTree.setCellEditor(editor);
        navTree.setBorder(new CompoundBorder(BorderFactory.createRaisedBevelBorder(),BorderFactory.createEmptyBorder(6,6,6,34)));
        // Root and group nodes are ignored. A single left click brings a frame's node forward and
        // re-tiles; a double click on "Add" dispatches on the group's type, and a double click on
        // a client node opens its site manager with that site selected. A right click on a frame
        // node shows a connection popup.
        navTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int selRow;
                // A right click first selects the row under the pointer, so the popup acts on that
                // entry; the selection is read after it has moved.
                if (SwingUtilities.isRightMouseButton(e)){
                    selRow = navTree.getRowForLocation(e.getX(), e.getY());
                    TreePath selPath = navTree.getPathForLocation(e.getX(), e.getY());
                    navTree.setSelectionPath(selPath);
                    if(selRow>-1) {
                        navTree.setSelectionRow(selRow);
                    }
                }
                // Kept in a field, so the last node clicked stays available outside this handler.
                selNodeInfo = (NavTreeInfo) navTree.getLastSelectedPathComponent();
                
                if(selNodeInfo != null && !selNodeInfo.isRoot() && !selNodeInfo.isGroup()) {
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        // Swing reports a double click as a click with count 1 followed by one
                        // with count 2, so the frame is brought forward before the double-click
                        // branch runs.
                        if(e.getClickCount() == 1 && selNodeInfo.getIconType() != IconType.ADD_ITEM ) {
                            movePanelToFront(selNodeInfo.getFrame());
                            tileMenus.curTileSetting.positionFrames();
                        }
                        else if (e.getClickCount() >= 2) {
                            if(selNodeInfo.getIconType() == IconType.ADD_ITEM) {
                                switch(selNodeInfo.getItemType()) {
                                    case CHAT_CLIENT:
                                        addChatSiteManFrame(selNodeInfo.getSite());
                                        break;
                                    case FILE_CLIENT:
                                        addFileSiteManFrame(selNodeInfo.getSite());
                                        break;
                                    case CHAT_SERVER:
                                        // The add-server actions are invoked directly with a null
                                        // event.
                                        new AddChatServerAction(ConnManager.this).actionPerformed(null);
                                        break;
                                    case FILE_SERVER:
                                        new AddFileServerAction(ConnManager.this).actionPerformed(null);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            else if (selNodeInfo.getIconType() == IconType.CHAT_CLIENT) {
                                // Opens the chat site manager with this client's site preselected.
                                addChatSiteManFrame(selNodeInfo.getSite());
                            }
                            else if (selNodeInfo.getIconType() == IconType.FILE_CLIENT) {
                                addFileSiteManFrame(selNodeInfo.getSite());
                            }
                        }
                    }
                    else if (SwingUtilities.isRightMouseButton(e)){
                        if( selNodeInfo != null && !selNodeInfo.isGroup() && !selNodeInfo.isRoot() && selNodeInfo.getIconType() != IconType.ADD_ITEM) {
                            if(!selNodeInfo.isGroup() && !selNodeInfo.isRoot()) {
                                // The menu is built for the frame behind the clicked node.
                                ConnMenu tempMenu = new ConnMenu(selNodeInfo.getFrame());
                                // The new popup's connect/disconnect pair replaces the previous
                                // popup's, after the frame's own pair, so status changes update the
                                // menu shown.
                                List<StatusItems> stats = connStatuses.get(selNodeInfo.getFrame());
                                // With [frame pair, old popup pair], subList(1, 2).clear() leaves
                                // [frame pair] and the add below makes it two entries again; on
                                // the first popup the clear removes nothing.
                                stats.subList(1, stats.size()).clear();
                                stats.add(new StatusItems(tempMenu.getConnItem(), tempMenu.getDisConnItem()));
   
                                // The event source is the tree itself, so the popup opens at the
                                // click point in tree coordinates.
                                tempMenu.show((JComponent)e.getSource(), e.getX(), e.getY());
                            }
                            
                        }
                        
                    }
                }
            }
        });
        navTree.setPreferredSize(pSize);
        navTree.setMinimumSize(mSize);

        // Shares the pSize and mSize objects with the tree for its preferred and minimum sizes.
        desktop= new JDesktopPane(); //a specialized layered pane
        desktop.setBackground(Color.GRAY);
        desktop.setOpaque(true);
        desktop.setPreferredSize(pSize);
        desktop.setMinimumSize(mSize);
        menubar = new JMenuBar();
        // The tiler gets the desktopManagers list object itself, and that field is never
        // reassigned in this class, so adds, removes and sorts made later are what it tiles.
        tileMenus = new TileMenuItems(menubar, new ScreenTileObj<AbstractManager>(desktop, desktopManagers, ScreenTileObj.TileType.MAX));
        
        // Every resize of the window re-tiles the internal frames.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                tileMenus.curTileSetting.positionFrames();
            }
        });
        
        contentPane.add(menubar, BorderLayout.NORTH);
        contentPane.add(navTree, BorderLayout.WEST);
        contentPane.add(desktop, BorderLayout.CENTER);
        

        // The root is created and filled with the four groups and their "Add" nodes before
        // deserialize, so restored frames attach to existing groups.
        rootNavItem = new NavTreeInfo(NavType.ROOT_ITEM, IconType.ROOT_ITEM, "Root", null, null, true, false); 
        this.makeTreeGroups();
        this.deserialize();
        this.reloadNavTree();
    }
    
    

    /**
     * Called once from the constructor; a second call would append duplicate ordinals to both
     * default lists, while the maps would just overwrite equal entries.
     */
    private void initRightsArrays() {
        defaultChatRights.add(ChatOperations.NoOp.ordinal());
        defaultChatRights.add(ChatOperations.Login.ordinal());
        defaultChatRights.add(ChatOperations.Disconnect.ordinal());
        defaultChatRights.add(ChatOperations.SetSelfRoomFileAds.ordinal());
        defaultChatRights.add(ChatOperations.GetSelfRoomFileAds.ordinal());
        defaultChatRights.add(ChatOperations.RequestUserAds.ordinal());
        defaultChatRights.add(ChatOperations.ExitRoom.ordinal());
        defaultChatRights.add(ChatOperations.InitDirectChat.ordinal());
        defaultChatRights.add(ChatOperations.DirectChat.ordinal());
        defaultChatRights.add(ChatOperations.ChatRoomSearch.ordinal());
        
        // Keys are the labels shown to users and values the operation ordinals; the same label
        // maps to the same ordinal here and in roomRights.
        chatRights.put("Join Room", ChatOperations.JoinRoom.ordinal());
        chatRights.put("Chat Message", ChatOperations.ChatRoomMessage.ordinal());
        chatRights.put("Kick", ChatOperations.Kick.ordinal());
        chatRights.put("Ban", ChatOperations.Ban.ordinal());
        chatRights.put("View Room Settings", ChatOperations.ManageRoom.ordinal());
        chatRights.put("Modify Room Settings", ChatOperations.ManageSetRoom.ordinal());
        
        // Only Kick and Ban are offered as room actions.
        chatRoomActions.put("Kick", ChatOperations.Kick.ordinal());
        chatRoomActions.put("Ban", ChatOperations.Ban.ordinal());
        
        roomRights.put("Join Room", ChatOperations.JoinRoom.ordinal());
        // "Advertise" maps to GetSelfRoomFileAds, which is also in defaultChatRights.
        roomRights.put("Advertise", ChatOperations.GetSelfRoomFileAds.ordinal());
        roomRights.put("Chat Message", ChatOperations.ChatRoomMessage.ordinal());
        roomRights.put("Kick", ChatOperations.Kick.ordinal());
        roomRights.put("Ban", ChatOperations.Ban.ordinal());
        roomRights.put("View Room Settings", ChatOperations.ManageRoom.ordinal());
        roomRights.put("Modify Room Settings", ChatOperations.ManageSetRoom.ordinal());

        
        defaultFileRights.add(FileOperations.NoOp.ordinal());
        defaultFileRights.add(FileOperations.Login.ordinal());
        defaultFileRights.add(FileOperations.AccessCheck.ordinal());
        defaultFileRights.add(FileOperations.Search.ordinal());
        defaultFileRights.add(FileOperations.StartTransfer.ordinal());
        defaultFileRights.add(FileOperations.StopTransfer.ordinal());
        
        // "Create Dir" maps to the constant as it is spelt, CreatDir.
        fileRights.put("List", FileOperations.List.ordinal());
        fileRights.put("Download", FileOperations.Download.ordinal());
        fileRights.put("Upload", FileOperations.Upload.ordinal());
        fileRights.put("Append", FileOperations.Append.ordinal());
        fileRights.put("Create Dir", FileOperations.CreatDir.ordinal());
        fileRights.put("Delete", FileOperations.Delete.ordinal());
    }
    
    /**
     * Each case rewrites whole files in the process's working directory, as the paths are
     * relative. Client and site types share a case, since both change the site tree and the
     * active-site list. IOException is only printed, so callers cannot see a failed write; types
     * with no case write nothing.
     */
    public void serialize(NavType type) {
        try
        {
            FileOutputStream fileOut;
            ObjectOutputStream out;
            switch(type) {
                case CHAT_CLIENT:
                // Writes two files: the whole site tree, and the activeChatSites list.
                case CHAT_SITE: 
                    fileOut =  new FileOutputStream("chatsitedata.dat");
                    out = new ObjectOutputStream(fileOut);
                    out.writeObject(chatSiteGroups);
                    out.close();
                    fileOut.close();
                    fileOut =  new FileOutputStream("chatsiteactivedata.dat");
                    out = new ObjectOutputStream(fileOut);
                    out.writeObject(activeChatSites);
                    out.close();
                    fileOut.close();
                    break;
                    
                case FILE_CLIENT:
                case FILE_SITE: 
                    fileOut =  new FileOutputStream("filesitedata.dat");
                    out = new ObjectOutputStream(fileOut);
                    out.writeObject(fileSiteGroups);
                    out.close();
                    fileOut.close();
                    fileOut =  new FileOutputStream("filesiteactivedata.dat");
                    out = new ObjectOutputStream(fileOut);
                    out.writeObject(activeFileSites);
                    out.close();
                    fileOut.close();
                    break;
                    
                case CHAT_SERVER:
                    fileOut =  new FileOutputStream("chatserverdata.dat");
                    out = new ObjectOutputStream(fileOut);
                    out.writeObject(chatServers);
                    out.close();
                    fileOut.close();
                    break;
                    
                case FILE_SERVER:
                    fileOut =  new FileOutputStream("fileserverdata.dat");
                    out = new ObjectOutputStream(fileOut);
                    out.writeObject(fileServers);
                    out.close();
                    fileOut.close();
                    break;
                    
                // Favourite rooms are written to generaldata.dat.
                case FAVORITE_ROOMS: 
                    fileOut =  new FileOutputStream("generaldata.dat");
                    out = new ObjectOutputStream(fileOut);
                    out.writeObject(favoriteRooms);
                    out.close();
                    fileOut.close();
                    break;

                default:
                    break;
            }
            
        }catch(IOException i)
        {
            i.printStackTrace();
        }
    }
    
    /**
     * Loads chat servers, file servers, favourite rooms, chat sites and file sites in that order,
     * building a frame for every server and for every active site. A missing or unreadable file
     * leaves the field as it was; the null checks also cover a file that holds null. Favourites
     * come before chat sites so restored chat clients receive the loaded list.
     */
    public void deserialize()  {
            try(
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream("chatserverdata.dat")))
                    
            {
                chatServers = (List<SecuredResource>) in.readObject();
                
                for(SecuredResource tempServer : chatServers) {
                    // Passing false skips the guest credential; each call also rewrites
                    // chatserverdata.dat with the loaded list.
                    addChatServerManFrame(tempServer, false);
                }    

            }catch(IOException | ClassNotFoundException i)
            {
                // missing or unreadable data file: defaults are used below
            }
            // On a read failure the field keeps its initial empty list, so this is reached only
            // when the file held null.
            if(chatServers == null) {
                chatServers = new ArrayList<SecuredResource>();
            }
            
            try(
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream("fileserverdata.dat"))
                    )
            {
                fileServers = (List<SecuredFileResource>) in.readObject();
                
                for(SecuredFileResource tempServer : fileServers) {

                    addFileServerManFrame(tempServer);
                }    

            }catch(IOException | ClassNotFoundException i)
            {
                // missing or unreadable data file: defaults are used below
            }
            if(fileServers == null) {
                fileServers = new ArrayList<SecuredFileResource>();
            }
            
            try(
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream("generaldata.dat"))
                    )
            {
                // Read before the chat site tree, so chat client frames built below get this list.
                favoriteRooms = (List<FavRoomInfo>) in.readObject();
            }catch(IOException | ClassNotFoundException i)
            {
                // missing or unreadable data file: defaults are used below
            }
            
            if(favoriteRooms == null) {
                favoriteRooms = new ArrayList<>();
            }
            try(
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream("chatsitedata.dat"))
                    )
            {
                chatSiteGroups = (SiteInfo)in.readObject();

            }catch(IOException | ClassNotFoundException i)
            {
                // missing or unreadable data file: defaults are used below
            }
            // chatSiteGroups has no initializer, so any failure to read leaves null and this
            // default root site is built instead.
            if(chatSiteGroups == null) {
                chatSiteGroups = new SiteInfo(new UserInfo(), "Root", "Root", "", "", 0, false, true, false, false); 
            }
            // Only sites two levels down, root then group then site, are scanned, and only those
            // with isActive become frames.
            for(SiteInfo groupIter: chatSiteGroups.sites) {
                for(SiteInfo siteIter: groupIter.sites) {
                    if(siteIter.isActive) {
                        // isAdd false lets a site marked autoConnect start connecting; unlike the
                        // server path, this step writes no file.
                        this.addChatClientFrame(siteIter, false);
                    }
                }
            }
            try(
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream("filesitedata.dat"))
                    )
            {
                fileSiteGroups = (SiteInfo)in.readObject();
            }catch(IOException | ClassNotFoundException i)
            {
                // missing or unreadable data file: defaults are used below
            }
            if(fileSiteGroups == null) {
                fileSiteGroups = new SiteInfo(new UserInfo(), "Root", "Root", "", "", 0, false, true, false, false); 
            }
            for(SiteInfo groupIter: fileSiteGroups.sites) {
                for(SiteInfo siteIter: groupIter.sites) {
                    if(siteIter.isActive) {
                        this.addFileClientFrame(siteIter, false);
                    }
                }
            }
         

        
    }
    
    /**
     * Example: with mostRecentIndex at 5 the manager gets 6. The sort uses AbstractManager's
     * natural ordering; callers run positionFrames afterwards to apply the new order.
     */
    public void movePanelToFront(AbstractManager manager) {
        manager.recentIndex = ++mostRecentIndex;
        Collections.sort(desktopManagers);
    }
    
    /**
     * Builds a new model over the same root on every call, which loses expansion state, so all
     * nodes are expanded again. The root is hidden and its groups get handles, so the groups look
     * like the top level.
     */
    public void reloadNavTree() {
        NavTreeModel model;
        if(navTree == null) {
            model = new NavTreeModel();
            model.setRoot(rootNavItem);
            navTree = new JTree(model);
        }
        else {
            model = new NavTreeModel();
            model.setRoot(rootNavItem);
            navTree.setModel(model);
        }
        navTree.setEditable(true);
        navTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        navTree.setShowsRootHandles(true);
        navTree.setRootVisible(false);
        this.expandAllNodes(navTree, 0, navTree.getRowCount() );
    }
    
    /**
     * Example: status true disables each start item and enables each stop item in every pair, both
     * the frame's own and the popup's; a manager with no entry is ignored.
     */
    public void updateConnStatuses(AbstractManager manager, boolean status) {
        List<StatusItems> sitems = connStatuses.get(manager);
        if(sitems != null) {
            for(StatusItems item: sitems) {
                item.setConnected(status);
            }
            return;
        }
    }
    
    /**
     * Replaces any earlier list for the manager with one pair; the stop item starts disabled,
     * matching a frame that is not yet connected.
     */
    void addNavItem(NavType navType, AbstractManager inputManager) {
        List<StatusItems> stats = new ArrayList<>();
        inputManager.stopItem.setEnabled(false);
        stats.add(new StatusItems(inputManager.startItem, inputManager.stopItem));
        connStatuses.put(inputManager, stats);
    }
    
    /**
     * Delegates to the root node, which looks through the group for navType for the node holding
     * this site.
     */
    public AbstractManager findManager(NavType navType, SiteInfo site) {
        return rootNavItem.getManagerBySite(navType, site);     
    }
    
    /**
     * Drops the manager's status entry and its place in the lists that hold it, compared by
     * identity. For clients it also clears site.isActive, so the site tree written at the end no
     * longer reopens it at start-up. Then the tree node is removed, frames re-tiled, the tree
     * rebuilt and the data for navType written.
     */
    public void removeNavItem(NavType navType, AbstractManager inputManager) {
        connStatuses.remove(inputManager);
        if(inputManager instanceof ChatUserServerManager) {
            ChatUserServerManager removeManager = (ChatUserServerManager)inputManager;
            for(SecuredResource curSrvrObj: chatServers) {
                if(removeManager.server == curSrvrObj) {
                    // The break right after removing is required: continuing the for-each over a
                    // list changed this way would throw ConcurrentModificationException.
                    chatServers.remove(curSrvrObj);
                    desktopManagers.remove(removeManager);
                    break;
                }
            }
        }
        else if(inputManager instanceof FileResourceServerManager) {
            FileResourceServerManager removeManager = (FileResourceServerManager)inputManager;
            for(SecuredResource curSrvrObj: fileServers) {
                if(removeManager.server == curSrvrObj) {
                    fileServers.remove(curSrvrObj);
                    desktopManagers.remove(removeManager);
                    break;
                }
            }
        }
        else if(inputManager instanceof ChatClientManager) {
            ChatClientManager removeManager = (ChatClientManager)inputManager;
            for(ChatClientManager curSrvrObj: chatClients) {
                if(removeManager == curSrvrObj) {
                    removeManager.site.isActive = false;
                    chatClients.remove(curSrvrObj);
                    desktopManagers.remove(curSrvrObj);
                    break;
                }
            }
        }
        else if(inputManager instanceof FileClientManager) {
            FileClientManager removeManager = (FileClientManager)inputManager;
            for(FileClientManager curSrvrObj: fileClients) {
                if(removeManager == curSrvrObj) {
                    removeManager.site.isActive = false;
                    fileClients.remove(curSrvrObj);
                    desktopManagers.remove(curSrvrObj);
                    break;
                }
            }
        }

        // The node is found in the group for navType by the manager it holds.
        NavTreeInfo removeNavGroup = rootNavItem.getGroupByType(navType);
        NavTreeInfo removeNavInfo = removeNavGroup.findChildByManager(inputManager);
        removeNavGroup.removeChild(removeNavInfo);
        tileMenus.curTileSetting.positionFrames();
        this.reloadNavTree();
        this.serialize(navType);
    }
    
    /**
     * Expanding rows adds rows, so the method recurses over the new range until a pass leaves the
     * count unchanged; e.g. 4 group rows may grow to 9, and the call then covers rows 4 to 8.
     */
    private void expandAllNodes(JTree tree, int startingIndex, int rowCount){
        for(int i=startingIndex;i<rowCount;++i) {
            tree.expandRow(i);
        }
        if(tree.getRowCount()!=rowCount){
            this.expandAllNodes(tree, rowCount, tree.getRowCount());
        }
    }
    
    
    
    public List<SecuredFileResource> getFileServers() {
        return fileServers;
    }

    /**
     * Replaces the list object, so later serialize calls and removeNavItem use the new list.
     */
    public void setFileServers(List<SecuredFileResource> fileServers) {
        this.fileServers = fileServers;
    }
    
    /**
     * First exact, case-sensitive name match, or null when none matches.
     */
    public SecuredFileResource getFileServerByName(String name) {
        for(SecuredFileResource rec: fileServers) {
            if(rec.getName().equals(name)) {
                return rec;
            }
        }
        return null;
    }
        
    /**
     * The icon map is built before the frame; the window is shown and then maximised in both
     * directions.
     */
    public static void main(String[] args)
    {
        makeUserIconMap();
        ConnManager mgr = new ConnManager();
        mgr.setVisible(true);
        mgr.setExtendedState(mgr.getExtendedState() | JFrame.MAXIMIZED_BOTH);
    }
    
    // Tree cell editor that disables editing, and a renderer that shows
    // an icon for each node type.
    class CustomTreeCellEditor extends DefaultTreeCellEditor {

        public CustomTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
            super(tree, renderer);
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            // Returning false for every event blocks editing even though the tree is set editable.
            return false;
        }
    }

    /**
     * Returns one shared panel holding one shared label for every cell, since Swing paints with
     * the returned component and does not keep it. Adding the label again moves it within the same
     * panel rather than adding a second copy.
     */
    class NavTreeCellRenderer extends DefaultTreeCellRenderer {

        private JLabel label;
        JPanel renderer = new JPanel();
        DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
        /**
         * Taken from a plain DefaultTreeCellRenderer so the panel's selected and unselected
         * backgrounds match the default tree look.
         */
        Color backgroundSelectionColor;
        Color backgroundNonSelectionColor;

        NavTreeCellRenderer() {
            label = new JLabel();
            backgroundSelectionColor = defaultRenderer
                .getBackgroundSelectionColor();
            backgroundNonSelectionColor = defaultRenderer
                .getBackgroundNonSelectionColor();
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree,
                        Object value, boolean selected, boolean expanded,
                        boolean leaf, int row, boolean hasFocus) {

            if (value instanceof NavTreeInfo) {
                NavTreeInfo item = (NavTreeInfo) value;
                ImageIcon tempIcon = null;
                // The root gets no icon, groups get the folder icon, and other nodes get an icon
                // by type; any other type gets none. A new ImageIcon is made on each paint.
                if(!item.isRoot()) {
                    if(item.isGroup()) {
                        tempIcon = new ImageIcon(EnvConst.IMG_PATH + "folder.png");
                    }
                    else {
                        switch(item.getIconType()) {
                            case ADD_ITEM:
                                tempIcon = new ImageIcon(EnvConst.IMG_PATH + "add.png");
                                break;
                            case CHAT_CLIENT:
                                tempIcon = new ImageIcon(EnvConst.IMG_PATH + "group.png");
                                break;
                            case FILE_CLIENT:
                                tempIcon = new ImageIcon(EnvConst.IMG_PATH + "folder_user.png");
                                break;
                            case CHAT_SERVER:
                                tempIcon = new ImageIcon(EnvConst.IMG_PATH + "server_database.png");
                                break;
                            case FILE_SERVER:
                                tempIcon = new ImageIcon(EnvConst.IMG_PATH + "server_compressed.png");
                                break;
                            default:
                                break;
                        }
                    }
                }
                label.setIcon(tempIcon);
                label.setText(item.getName());

            } else {
                label.setIcon(null);
                // Values that are not NavTreeInfo are shown by string concatenation, so null shows
                // as "null".
                label.setText("" + value);
            }

            renderer.add(label);
            if (selected) {
                renderer.setBackground(backgroundSelectionColor);
            } else {
                renderer.setBackground(backgroundNonSelectionColor);
            }
            return renderer;
        }
    }
    
    /**
     * One connect/disconnect pair of components; connStatuses keeps a list of these per manager so
     * that every copy changes state together.
     */
    public class StatusItems {
        public Component start;
        public Component stop;
        
        public StatusItems(Component start, Component stop) {
            this.start = start;
            this.stop = stop;
        }

        public Component getStart() {
            return start;
        }

        public void setStart(Component start) {
            this.start = start;
        }

        public Component getStop() {
            return stop;
        }

        public void setStop(Component stop) {
            this.stop = stop;
        }
        
        /**
         * Example: started true disables start and enables stop, and false does the reverse.
         */
        public void setConnected(boolean started) {
            start.setEnabled(!started);
            stop.setEnabled(started);
        }
    }
}
