/*
 * Runs a modal Swing dialog for editing one chat room: its name and topic, its user credentials
 * with their display info and rights, and its IP address bans. The constructor builds a General, a
 * Users and a Bans card, and a category list on the left that switches between them through a
 * CardLayout. User edits go to the SecuredResource held in server and to a ListModel over
 * userCredInfo. Ban edits go to a table model over server.bansList. The Apply button first copies
 * the selected user's form into that user's credential, then writes name, topic, credentials, user
 * info and bans as one RoomInfoMessage to ccm's client.
 */
package com.mibevia.client.managers;

import com.mibevia.client.managers.client.components.IconListRenderer;
import com.mibevia.client.ui.dialogs.SpringUtilities;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.AddressBanInfo;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.Flags;
import com.mibevia.enums.LoginTypes;
import com.mibevia.enums.NavType;
import com.mibevia.enums.SearchType;
import com.mibevia.messages.RoomInfoMessage;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredInfoItem;
import com.mibevia.resource.UserCredential;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog owned by cm, which shows itself at the end of its own constructor.
 */
public class ChatRoomUserManager extends JDialog
{
    ConnManager cm;
    ChatClientManager ccm;
    JLabel nameLabel;
    JLabel topicLabel;
    JLabel userSelLabel;
    JLabel userIconLabel;
    JTextField nameField;
    JTextField topicField;
    
    /**
     * Lists shared with the caller and not copied; Apply sends them as they stand when it is
     * pressed.
     */
    protected List<UserCredential> credentials;
    /**
     * Apply sends this list, while the Bans table edits server.bansList.
     */
    protected List<AddressBanInfo> bans;
    protected List<UserCredInfoItem> userCredInfo;
    
    /**
     * The room being edited; credential adds, removals and lookups go through it.
     */
    public SecuredResource server;
    
    JTable bansTable;
    ConnManager parent;
    JToolBar userCredToolbar;
    JToolBar bansToolbar;
    JList categoryList;
    JList userIconList;
    JList userListing;
    protected JLabel usernameLabel, passwordLabel, userTitleLabel;
    protected JTextField usernameField, passwordField, userTitleField;
    
    BansTableCustModel bansModel;
    JLabel userTypeLabel;
    JComboBox userTypes;
    JTextField ipAddrText;
    JTextField reasonText;
    
    SecuredResource room;
    
    /**
     * JList model that works directly on the list it is given, so every add, remove or sort
     * through it also changes userCredInfo. Collections.sort on data needs UserCredInfoItem to
     * have a natural ordering.
     */
    public class ListModel extends AbstractListModel
    {
        List<UserCredInfoItem> data;
        
        public ListModel(List<UserCredInfoItem> data)
        {
            this.data = data;
        }
        
        @Override
        public UserCredInfoItem getElementAt(int index)
        {
            // A negative index such as -1 from getSelectedIndex with nothing selected gives null
            // instead of throwing; an index past the end still throws from List.get.
            if(index >= 0)
                return data.get(index);
            else
                return null;
        }

        @Override
        public int getSize()
        {
            return data.size(); 
        }
        
        /**
         * Empties the backing list, which is the same list as userCredInfo, and then tells
         * listeners the rows are gone.
         */
        public void clearData()
        {
            int len = data.size();
            data.clear();
            fireIntervalRemoved(this, 0, len);
        }
        
        /**
         * Removes by position and reports a one-row removal so the JList drops that row.
         */
        public void removeItem(int row)
        {
            data.remove(row);
            fireIntervalRemoved(this, row, row);
        }
        
        /**
         * The index is found with indexOf after the append, so it is the first element equal to
         * the item, and that index is the one reported as added.
         */
        public void addItem(Object item)
        {
            data.add((UserCredInfoItem) item);
            int idx = data.indexOf(item);
            fireIntervalAdded(this,idx, idx);
        }
        
        /**
         * Reports the whole range as changed; the move buttons call it after sorting the list in
         * place, since sorting fires no event.
         */
        public void refresh()
        {
            fireContentsChanged(this, 0, getSize());
        }
    }
    
    /**
     * Maps each right's name to the flag value used with Flags; the constructor replaces this map
     * with the caller's.
     */
    Map<String, Integer> rights = new HashMap<String,Integer>();
    /**
     * One checkbox per right name, filled in createUserCard; its keys are the keys of rights,
     * which links a checkbox back to its flag value.
     */
    Map<String, JCheckBox> rightChks = new HashMap<String,JCheckBox>();
    
    JPanel cards;
    JPanel generalPanel;
    JPanel usersPanel;
    JPanel bansPanel;
    JPanel mainPanel;
    JPanel contentPanel;
    JPanel toolbarPanel;
    
    JButton addCred, removeCred, applyCred;
    JButton addBan, removeBan, applyBan;
    
    boolean isFile;
    /**
     * Decides in addToBansList whether the chat server listings are saved; the constructor sets it
     * to true.
     */
    boolean isRoom;
    
    protected SiteInfo site;
    String name ;
    Map<Integer, String> mediaTypes;
    /**
     * Created in createUserCard and read by the add, remove and Apply listeners, so those
     * listeners rely on createUserCard having already run.
     */
    private ListModel model;
    
    public ChatRoomUserManager(
            SecuredResource room,
            ConnManager cm,
            ChatClientManager ccm,
            String title,
            Map<String,Integer> rights,
            List<UserCredential> credentials, 
            List<AddressBanInfo> bans, 
            List<UserCredInfoItem> userCredInfo,
            SiteInfo site)
    {
        // The third argument makes the dialog modal, with cm as its owner.
        super(cm, title, true);
        
        this.cm = cm;
        this.ccm = ccm;
        // The room argument is stored as server, which every card and listener uses.
        this.server = room;
        this.rights = rights;
        this.isFile = isFile;
        this.name = name;
        this.isRoom = true;
        this.server = server;
        this.credentials = credentials;
        this.bans = bans;
        this.userCredInfo = userCredInfo;
        this.rights = rights;
        this.site = site;
        this.cm = cm;
        
        mediaTypes = SearchType.getMapping();
        
        //instantiate each panel
        generalPanel = createGeneralPanel();
        // The card builders read server, rights, credentials and userCredInfo, and they set model,
        // userListing, userTypes and bansModel. So they run after the fields above are assigned
        // and before the listeners below can fire.
        usersPanel = createUserCard(); 
        bansPanel  = createBansCard();
        
        // IconListRenderer looks icons up by list value, so these keys must match the category
        // strings exactly.
        Map<Object, Icon> icons = new HashMap<Object, Icon>();
        
        icons.put("General", new ImageIcon(EnvConst.IMG_PATH + "Globe.png"));
        
        icons.put("Users", new ImageIcon(EnvConst.IMG_PATH + "user.png"));
        
        icons.put("Bans", new ImageIcon(EnvConst.IMG_PATH + "user_delete.png"));
        
        // These three strings are also the CardLayout card names used at cards.add, so a rename
        // must change both places.
        categoryList = new JList(new Object[] { "General", "Users", "Bans" });
        
        categoryList.setCellRenderer(new IconListRenderer(icons));
        // Selected before the listener is added, so this fires no card switch; General is also the
        // first card added, so CardLayout shows it first anyway.
        categoryList.setSelectedIndex(0);
        
        Border lineBorder = BorderFactory.createLineBorder(Color.black);
        // Insets are top, left, bottom, right, so the list gets 34 pixels of extra room on its
        // right.
        Border emptyBorder = new EmptyBorder(6,6,6,34);
        CompoundBorder comp = new CompoundBorder(lineBorder, emptyBorder);
        categoryList.setBorder(comp);
        
        userCredToolbar = new JToolBar();
        
        addCred = new JButton("Add User",
                new ImageIcon(EnvConst.IMG_PATH + "add.png"));
                
        // Builds a credential from the form with permissions 0, so a new user starts with no
        // rights; rights are set later by Apply on the selected user.
        addCred.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                UserCredential cred = new UserCredential(
                    (String) userTypes.getSelectedItem(),
                    usernameField.getText(),
                    passwordField.getText(),
                    0);
                
                server.addCredential(cred);
                
                // Sorts by the items' natural ordering before the last element's order is read
                // below.
                Collections.sort(model.data);
                
                // Matches on the typed username against model.data, which is the same list as
                // userCredInfo.
                UserCredInfoItem selCredInfo = getCredInfoByName(usernameField.getText());
                
                // An existing info entry with the same name is updated instead of being added
                // twice. Either way its order becomes one past the last element's order, e.g. a
                // last order of 4 gives 5; the first entry of an empty list gets 1.
                if(selCredInfo == null)
                {
                    // If no icon is selected, getSelectedValue returns null and that null becomes
                    // the icon name.
                    selCredInfo = new UserCredInfoItem(
                        cred.getUsername(),
                        userTitleField.getText(),
                        (String) userIconList.getSelectedValue(),                    
                        model.data.isEmpty() ? 1 : model.getElementAt(model.data.size()-1).getOrder()+1);
                    
                    model.addItem(selCredInfo);
                }
                else
                {
                    selCredInfo.setCredName(cred.getUsername());
                    selCredInfo.setTitle(userTitleField.getText());
                    selCredInfo.setIconName((String) userIconList.getSelectedValue());
                    selCredInfo.setOrder(
                        model.getElementAt(model.data.size()-1).getOrder()+1);
                }
                
                // pack lets the dialog grow to fit the longer list; updateUI makes the list
                // redraw.
                pack();
                userListing.updateUI();
            }
        });
        
        removeCred = new  JButton("Remove User",
                new ImageIcon(EnvConst.IMG_PATH + "cancel.png"));
        
        removeCred.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Nothing selected gives -1, and then removal does nothing.
                if(userListing.getSelectedIndex() < 0)
                    return;
                
                // The name is read before removeItem, because that row is gone afterwards.
                String username = model.getElementAt(userListing.getSelectedIndex()).getCredName();
                
                // Removes both the credential and the resource entries for this username from the
                // room; removing the model row below also removes it from userCredInfo.
                server.removeCredential(username);
                server.removeResourceByUsername(username);
                model.removeItem(userListing.getSelectedIndex());
                
                // Selecting row 0 fires the userListing listener, which refills the form from that
                // user; an emptied list leaves the form unchanged.
                if(model.data.size() > 0)
                    userListing.setSelectedIndex(0);
                
                pack();
                userListing.updateUI();
            }
        });
        
        userCredToolbar.add(addCred);
        userCredToolbar.add(removeCred);
        
        categoryList.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent listSelectionEvent)
            {
                // Intermediate events during a drag are skipped, so the card changes only once the
                // selection settles.
                boolean adjust = listSelectionEvent.getValueIsAdjusting();
                
                if (!adjust) 
                {
                    JList list = (JList)listSelectionEvent.getSource();
                    int[] selections = list.getSelectedIndices();
                    Object[] selectionValues = list.getSelectedValues();
                    
                    // The JList default selection mode allows several rows; each selected card is
                    // shown in turn, so the last one selected stays visible.
                    for (int i=0, n=selections.length; i<n; i++) 
                    {
                        // cards is assigned later in the constructor; this listener runs only on a
                        // user selection, by which time cards exists.
                        CardLayout cl = (CardLayout)(cards.getLayout());
                        cl.show(cards, (String)selectionValues[i]);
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
                
        addBan.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The ban is built from the two text fields and appended as a new table row; true
                // asks addToBansList to add it rather than only save.
                addToBansList(
                    new AddressBanInfo(ipAddrText.getText(), reasonText.getText()), 
                    true);
            }
        });
        
        bansToolbar.add(addBan);
        
        removeBan = new JButton("Remove Ban",
                new ImageIcon(EnvConst.IMG_PATH + "cancel.png"));
        
        removeBan.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int idx = bansTable.getSelectedRow();
                
                if(idx >= 0)
                {
                    // Removes the row from the list behind bansModel, which is server.bansList.
                    bansModel.removeItem(idx);
                }
            }
        });
        
        bansToolbar.add(removeBan);
        
        applyBan = new JButton("Apply Ban",
                new ImageIcon(EnvConst.IMG_PATH + "accept.png"));
        
        applyBan.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int idx = bansTable.getSelectedRow();
                
                if(idx >= 0)
                {
                    // The ban object is edited in place from the fields, so the list already holds
                    // the new values before setValueAt stores it back and repaints the row.
                    AddressBanInfo ban = bansModel.getObjectAtRow(idx);
                    ban.setIpAddr(ipAddrText.getText());
                    ban.setReason(reasonText.getText());
                    bansModel.setValueAt(ban, idx);
                }
            }
        });
        
        bansToolbar.add(applyBan);
        
        JPanel bansMainPanel = new JPanel(new BorderLayout());
        bansMainPanel.add(bansToolbar, BorderLayout.NORTH);
        bansMainPanel.add(bansPanel);
        
        //Create the "cards"
        cards = new JPanel(new CardLayout());
        // Card names must match the category list strings for CardLayout.show to find them.
        cards.add(generalPanel, "General");
        cards.add(usersMainPanel, "Users");
        cards.add(bansMainPanel, "Bans");
        
        contentPanel = new JPanel(new BorderLayout());
        
        // The bar is placed in contentPanel's north slot rather than set with setJMenuBar, so it
        // sits above the cards only and not above the category list.
        contentPanel.add(createMenubar(), BorderLayout.NORTH);
        contentPanel.add(cards);
        
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(categoryList, BorderLayout.WEST);
        mainPanel.add(contentPanel);
        
        getContentPane().add(mainPanel);
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
        // Centers the dialog over ccm.
        setLocationRelativeTo(ccm);
        // The dialog is modal, so this call blocks and the constructor does not return until the
        // dialog is closed.
        setVisible(true);
    }
    
    /**
     * Builds a bar holding a single Apply button that saves the selected user's form and sends the
     * whole room state to the server.
     */
    public JMenuBar createMenubar()
    {
        JMenuBar menubar = new JMenuBar();
        
        JButton apply = new JButton("Apply",
                new ImageIcon(EnvConst.IMG_PATH + "server_edit.png"));
        
        apply.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    //need to apply the current
                    //selected user changes if any
                    //exist
                    int idx = userListing.getSelectedIndex();
                    
                    // Form changes are applied only when a user row is selected; otherwise Apply
                    // sends the lists as they are.
                    if(idx >= 0)
                    {
                        String selcred = model.getElementAt(idx).getCredName();
                        
                        if(selcred != null)
                        {
                            // The list item leads to the credential by name: item, then credential
                            // name, then server.getCredByName; a missing credential skips the form
                            // copy.
                            UserCredential cred = server.getCredByName(selcred);
                            
                            if(cred != null)
                            {
                                cred.setLoginType((String) userTypes.getSelectedItem());
                                cred.setUsername(usernameField.getText());
                                cred.setPassword(passwordField.getText());
                                // The rights checkboxes are turned into one permission value
                                // through rights; see makePermission.
                                cred.setPermissions(
                                    makePermission(getCheckedRights()));
                                
                                int row = userListing.getSelectedIndex();
                                
                                UserCredInfoItem item = model.getElementAt(row);
                                
                                if(item != null)
                                {
                                    // The item takes the possibly changed username so that later
                                    // lookups through getCredByName keep finding the renamed
                                    // credential.
                                    item.setCredName(cred.getUsername());
                                    item.setIconName(
                                        (String) userIconList.getSelectedValue());
                                    item.setTitle(userTitleField.getText());
                                }
                            }
                        }
                    }
                    
                    // The message is first serialized into memory so it can be handed to the
                    // client as one buffer.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    
                    // The operation is sent as the enum ordinal, so reordering ChatOperations
                    // changes the value written. The room name is the target; the topic field is
                    // the description.
                    RoomInfoMessage message =
                        new RoomInfoMessage(
                            ChatOperations.ManageSetRoom.ordinal(),
                            nameField.getText(),
                            topicField.getText(),
                            credentials,
                            userCredInfo,
                            bans);
                    
                    message.write(dos);
                    
                    // The wrapped buffer starts at position 0 with its limit at the message
                    // length.
                    ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
                    
                    ccm.getClient().write(buffer);
                }
                catch(Exception ex)
                {
                    // Any failure, including one from serialization or the write, is only printed;
                    // the dialog stays open and the edits stay in the lists.
                    ex.printStackTrace();
                }
            }
        });
        
        menubar.add(apply);
        
        return menubar;
    }
    
    /**
     * Builds the General card: a room name and topic form filled from server, pinned to the top of
     * the card.
     */
    public JPanel createGeneralPanel()
    {
        JPanel generalPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JPanel formPanel = new JPanel(new SpringLayout());
        
        nameLabel = new JLabel("Room Name: ", SwingConstants.TRAILING);
        formPanel.add(nameLabel);
        nameField = new JTextField(10);
        nameField.setMinimumSize(new Dimension(200,24));
        
        nameLabel.setLabelFor(nameField);
        formPanel.add(nameField);
        
        nameField.setText(server.getName());
        
        topicLabel = new JLabel("Room Topic: ", SwingConstants.TRAILING);
        formPanel.add(topicLabel);
        topicField = new JTextField(10);
        topicField.setMinimumSize(new Dimension(200,24));

        topicLabel.setLabelFor(topicField);
        formPanel.add(topicField);

        topicField.setText(server.getDescription());
        
        // Two rows by two columns, filled in add order: label, field, label, field. All insets and
        // padding are 6 pixels.
        SpringUtilities.makeCompactGrid(formPanel, 2,2, 6,6,6,6);
        
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        generalPanel.add(formPanel, c);
        
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        // The empty panel in row 1 has the only vertical weight, so it takes the spare height and
        // keeps the form at the top.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;

        generalPanel.add(new JPanel(), c);

        return generalPanel;
    }
    
    /**
     * Builds the Users card: the ordered user list with move buttons, the credential form, one
     * checkbox per right and the icon picker, all kept in step by the list's selection listener.
     */
    public JPanel createUserCard()
    {
        JPanel orderPanel = new JPanel();
        orderPanel.setLayout(new BoxLayout(orderPanel, BoxLayout.Y_AXIS));
        JPanel userListPanel = new JPanel(new SpringLayout());
        
        JPanel usersPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        JPanel formPanel = new JPanel(new SpringLayout());
        JPanel rightsPanel = new JPanel(new SpringLayout());
        JPanel userIconPanel = new JPanel(new SpringLayout());
        
        List<String> usernames = new ArrayList<String>();
        
        for(UserCredential user : credentials)
            usernames.add(user.getUsername());
        
        // The model wraps userCredInfo itself, so the list and the lists sent by Apply stay the
        // same data.
        model = new ListModel(userCredInfo);
        userListing  = new JList(model);
        userListing.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        userSelLabel = new JLabel("Users: ", SwingConstants.TRAILING);
        
        Border loweredBorder = BorderFactory.createLoweredBevelBorder();
        Border emptyBorder = new EmptyBorder(6,6,6,34);
        CompoundBorder comp = new CompoundBorder(loweredBorder, emptyBorder);
        userListing.setBorder(comp);
        
        JButton moveUpBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "arrow_up.png"));
        
        // Moves a user up by swapping order values with the row above, then re-sorting; the list
        // positions follow from the sort, not from a direct swap.
        moveUpBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int idx = userListing.getSelectedIndex();
                
                // idx > 0 excludes both the top row and no selection (-1).
                if(idx > 0)
                {
                    UserCredInfoItem selItem = model.getElementAt(idx);
                    UserCredInfoItem otherItem = model.getElementAt(idx-1);

                    int tempOrder = selItem.getOrder();
                    
                    selItem.setOrder(otherItem.getOrder());
                    otherItem.setOrder(tempOrder);
                    
                    Collections.sort(model.data);
                    model.refresh();
                    
                    // Setting the selection fires the userListing listener, which reloads the form
                    // for the moved user.
                    userListing.setSelectedIndex(idx-1);
                }
            }
        });
        
        JButton moveDownBtn = new JButton(new ImageIcon(EnvConst.IMG_PATH + "arrow_down.png"));
        
        moveDownBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int idx = userListing.getSelectedIndex();
                
                // Excludes the last row and no selection; with 3 rows, only indices 0 and 1 can
                // move down.
                if(idx >= 0 && idx < model.data.size()-1)
                {
                    UserCredInfoItem selItem = model.getElementAt(idx);
                    UserCredInfoItem otherItem = model.getElementAt(idx+1);
                    
                    int tempOrder = selItem.getOrder();
                    
                    selItem.setOrder(otherItem.getOrder());
                    otherItem.setOrder(tempOrder);
                    
                    Collections.sort(model.data);
                    model.refresh();
                    
                    userListing.setSelectedIndex(idx+1);
                }
            }
        });
        
        orderPanel.add(moveUpBtn);
        orderPanel.add(moveDownBtn);
        
        userListPanel.add(userSelLabel);
        userListPanel.add(userListing);
        userListPanel.add(orderPanel);
        
        userTypeLabel = new JLabel("User Type: ", SwingConstants.TRAILING);
        formPanel.add(userTypeLabel);
        // Items come from LoginTypes.AllRoomTypes; the listeners cast the selected item to String,
        // so these items are expected to be strings.
        userTypes  = new JComboBox(LoginTypes.AllRoomTypes);
        userTypes.setMinimumSize(new Dimension(200,24));
        
        userTypeLabel.setLabelFor(userTypes);
        formPanel.add(userTypes);
        
        usernameLabel = new JLabel("Username: ", SwingConstants.TRAILING);
        formPanel.add(usernameLabel);
        usernameField = new JTextField(10);
        usernameField.setMinimumSize(new Dimension(200,24));
        
        usernameLabel.setLabelFor(usernameField);
        formPanel.add(usernameField);
        
        passwordLabel = new JLabel("Password: ", SwingConstants.TRAILING);
        formPanel.add(passwordLabel);
        passwordField = new JTextField(10);
        passwordField.setMinimumSize(new Dimension(200,24));
        
        passwordLabel.setLabelFor(passwordField);
        formPanel.add(passwordField);
                
        userTitleLabel = new JLabel("User Title: ", SwingConstants.TRAILING);
        formPanel.add(userTitleLabel);
        userTitleField = new JTextField(10);
        userTitleField.setMinimumSize(new Dimension(200,24));
        
        userTitleLabel.setLabelFor(userTitleField);
        formPanel.add(userTitleField);
        
        //make each rights checkbox
        for(Map.Entry<String, Integer> entry : rights.entrySet())
        {                        
            // HashMap iteration order is not defined, so the checkbox order on screen is not
            // fixed.
            JCheckBox tempCb = new JCheckBox(entry.getKey());
            rightsPanel.add(tempCb);
            rightChks.put(entry.getKey(), tempCb);
        }
        
        // Two checkboxes per row, rounded up; an odd count gets a blank label so the grid is full.
        // For example, 5 rights give 5/2 = 2 rows, plus 1 for the odd count, which makes 3 rows
        // and 6 cells with one blank.
        int rightsRows = rights.size()/2;
        
        if((rights.size() % 2) != 0)
        {
            ++rightsRows;
            rightsPanel.add(new JLabel());
        }
        
        userIconList = new JList(ConnManager.userIcons);
        userIconLabel = new JLabel("User Icon:");
        // The list holds icon names from ConnManager.userIcons, and the renderer maps each name to
        // its image through ConnManager.userIconMap.
        userIconList.setCellRenderer(new IconListRenderer(ConnManager.userIconMap));
        userIconList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
                
        userIconPanel.add(userIconLabel);
        userIconPanel.add(userIconList);
        
        // Refills the form from the selected user's credential and info item; it is also driven by
        // the setSelectedIndex calls in this class.
        userListing.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                int idx = userListing.getSelectedIndex();
                
                if(idx < 0)
                    return;
                
                UserCredInfoItem userCredInfoItem =  model.getElementAt(idx);
                // When the room has no credential with that name, the whole form keeps its
                // previous values.
                UserCredential cred = server.getCredByName(userCredInfoItem.getCredName());
                
                if(cred != null)
                {
                    userTypes.setSelectedItem(cred.getLoginType());
                    usernameField.setText(cred.getUsername());
                    passwordField.setText(cred.getPassword());
                    
                    if(userCredInfoItem != null)
                    {
                        userTitleField.setText(userCredInfoItem.getTitle()) ;
                        // The icon is found by position of its name in ConnManager.userIcons.
                        userIconList.setSelectedIndex(Arrays.asList(ConnManager.userIcons)
                            .indexOf(userCredInfoItem.getIconName()));
                    }

                    // A right's checkbox is ticked when its flag value is set in the credential's
                    // permission bits.
                    for(Map.Entry<String,JCheckBox> entry : rightChks.entrySet())
                    {
                        Integer permissionValue = rights.get(entry.getKey());
                        boolean setVal = false;

                        Flags flags = new Flags();
                        flags.setBits(cred.getPermissions());

                        if(flags.isSet(permissionValue))
                            setVal = true;

                        entry.getValue().setSelected(setVal);
                    }
                }
            }   
        });
        
        // The row and column counts must match the components added: 3 in the list row, 4 label
        // and field pairs, rightsRows by 2 checkboxes, and the icon label above the icon list.
        SpringUtilities.makeCompactGrid(userListPanel, 1, 3, 6, 6, 6, 6);
        SpringUtilities.makeCompactGrid(formPanel, 4, 2, 6, 6, 6, 6);
        SpringUtilities.makeCompactGrid(rightsPanel, rightsRows, 2, 6, 6, 6, 6);
        SpringUtilities.makeCompactGrid(userIconPanel, 2, 1, 6, 6, 6, 6);
        
        c = new GridBagConstraints();
        
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;

        usersPanel.add(userListPanel, c);
                
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        // Rows 1 to 3 span three grid columns, while the list panel in row 0 keeps the default
        // width of one.
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        usersPanel.add(formPanel, c);
        
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;

        usersPanel.add(rightsPanel, c);
        
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.BOTH;

        usersPanel.add(userIconPanel, c);
        
        // Selects the first user to fill the form at start-up; with an empty list nothing is
        // selected and the form stays blank.
        userListing.setSelectedIndex(0);
        
        return usersPanel;
    }
    
    /**
     * Appends the ban to the table when isAddBan is true; when isRoom is false it also saves the
     * chat server listings through cm.
     */
    public void addToBansList(AddressBanInfo addressBanInfo, boolean isAddBan)
    {    
        if(isAddBan)
        {
            bansModel.addDataRow(addressBanInfo);
        }
        //save the server listings
        if (!isRoom)
        {   
            cm.serialize(NavType.CHAT_SERVER);
        }
    }

    public String getObjName()
    {
        return name;
    }

    public void setObjName(String name)
    {
        this.name = name;
    }
    
    /**
     * Appends to the shared credentials list, which Apply sends.
     */
    public void addCredential(UserCredential cred)
    {
        credentials.add(cred);
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<UserCredential> getCredentials()
    {
        return credentials;
    }
    
    /**
     * Linear scan of model.data that returns the first item whose credential name equals name
     * exactly, or null when none matches.
     */
    public UserCredInfoItem getCredInfoByName(String name)
    {
        for(UserCredInfoItem selInfo : model.data)
        {
            if(selInfo.getCredName().equals(name))
            {
                return selInfo;
            }
        } 
        
        return null;
    }
    
    /**
     * Builds a new list of usernames in the order of credentials.
     */
    public List<String> getUsernames()
    {
        List<String> userNames = new ArrayList<String>();
        
        for(UserCredential user : credentials)
        {
            userNames.add(user.getUsername());
        }
        
        return userNames;
    }
    
    /**
     * Names of the ticked checkboxes, in rightChks' iteration order.
     */
    public List<String> getCheckedRights()
    {
        List<String> ret = new ArrayList<String>();
        
        for(Map.Entry<String,JCheckBox> entry : rightChks.entrySet())
        {
            if(entry.getValue().isSelected())
                ret.add(entry.getKey());
        }
        
        return ret;
    }
    
    /**
     * For each chosen name, Flags.set is applied with the value of the matching key in rights.
     * Names not found in rights add nothing. The result is the Flags bits, which Apply stores as
     * the credential's permissions.
     */
    public Integer makePermission(List<String> sel)
    {
        Flags ret = new Flags();
        
        for(String right : sel)
        {
            for(Map.Entry<String, Integer> entry : rights.entrySet())
            {
                if(entry.getKey().equals(right))
                    ret.set(entry.getValue());
            }
        }
        
        return ret.getBits();
    }
    
    private void reloadUserSelect()
    {
        List<String> usernames = new ArrayList<String>();
        
        for(UserCredential user : credentials)
            usernames.add(user.getUsername());
    }
    
    /**
     * Builds the Bans card: IP address and reason fields on top and the bans table below, with a
     * selected row copied into the fields.
     */
    public JPanel createBansCard()
    {
        JPanel bansPanel = new JPanel(new BorderLayout());
        
        JPanel listingPanel = new JPanel(new SpringLayout());
        JPanel inputPanel = new JPanel(new SpringLayout());
        
        JLabel ipAddrLabel = new JLabel("IP Address: ");
        inputPanel.add(ipAddrLabel);
        
        ipAddrText = new JTextField();
        inputPanel.add(ipAddrText);
        
        JLabel reasonLabel = new JLabel("Reason: ");
        inputPanel.add(reasonLabel);
        
        reasonText = new JTextField();
        inputPanel.add(reasonText);
        
        // Two rows by two columns: IP label and field, then reason label and field.
        SpringUtilities.makeCompactGrid(inputPanel, 2, 2, 6,6,6,6);
        bansPanel.add(inputPanel, BorderLayout.NORTH);
        
        //populate initial bans if any
        bansModel = new BansTableCustModel(server.bansList);
        bansTable = new JTable(bansModel);
        bansTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        ListSelectionModel selectionModel = bansTable.getSelectionModel();
        // Copying the selected ban into the fields is what lets Apply Ban edit that row.
        selectionModel.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                int row = bansTable.getSelectedRow();
                
                if(row >= 0)
                {
                    AddressBanInfo addressBan = bansModel.getObjectAtRow(row);

                    ipAddrText.setText(addressBan.getIpAddr());
                    reasonText.setText(addressBan.getReason());
                }
            }
        });
        
        JScrollPane jsp = new JScrollPane(bansTable);
        
        listingPanel.add(jsp);
        
        // A one-by-one grid that holds only the table's scroll pane, adding 6-pixel margins.
        SpringUtilities.makeCompactGrid(listingPanel, 1, 1, 6,6,6,6);
        bansPanel.add(listingPanel);
        
        return bansPanel;
    }
    
    /*************** table model *************************************************/
    public class BansTableCustModel extends AbstractTableModel
    {
        public List<AddressBanInfo> data;
        private String[] columnNames = {"IP Address", "Reason"};
        public Class[] columnTypes = new Class[] {String.class, String.class};
        
        public BansTableCustModel(List<AddressBanInfo> data)
        {
            this.data = data;
        }
        
        @Override
        public int getColumnCount()
        {
            return columnNames.length;
        }

        @Override
        public int getRowCount()
        {
            return data.size(); 
        }
        
        public void addBanData(List<AddressBanInfo> input)
        {
        }
        
        /**
         * Reports the new last row; for example, a list of size 3 after the add reports row 2.
         */
        public void addDataRow(AddressBanInfo input)
        {
            data.add(input);
            fireTableRowsInserted(data.size()-1, data.size()-1);
        }
        
        @Override
        public Object getValueAt(int row, int col)
        {
            AddressBanInfo item = data.get(row);
             
            switch(col)
            {
                case 0:
                    return item.getIpAddr();
                case 1:
                    return item.getReason();
            }
            
            return null;
        }
        
        /**
         * Takes two arguments, not the three of AbstractTableModel.setValueAt, so JTable cell
         * editing does not call it; AbstractTableModel also reports cells as not editable. It
         * replaces the whole row object.
         */
        public void setValueAt(Object value, int row)
        {
            AddressBanInfo item = data.get(row);
            
            if(item != null)
            {
                data.set(row, (AddressBanInfo) value);
                fireTableRowsUpdated(row, row);  
            }
        }
        
        public AddressBanInfo getObjectAtRow(int row)
        {
            return data.get(row);
        }
        
        @Override
        public String getColumnName(int col)
        {
            return columnNames[col];
        }
        
        @Override
        public Class getColumnClass(int col)
        {
            return columnTypes[col];
        }
        
        /**
         * List.remove(Object) drops the first element equal to the one at row; the event then
         * reports that row as deleted.
         */
        public void removeItem(int row)
        {
            data.remove(this.getObjectAtRow(row));
            this.fireTableRowsDeleted(row, row);
        }
    }
}
