/*
 * Modal editor for a list of file adverts, each an AdvertItem carrying a login type, user name,
 * password and port. Those values come from one of the connection manager's file servers and one
 * of its stored credentials. The caller's popupmsgs list holds the adverts: Add and Remove change
 * it, Apply edits the selected entry in place, and each change is followed by reloadData, which
 * copies the list into the JList model. The server combo drives the user combo through
 * reloadUsers, and Submit encodes the whole list as a SetSelfRoomFileAds message tagged with the
 * room's name.
 */
package com.mibevia.client.ui.dialogs;

import com.mibevia.client.managers.ChatClientManager;
import com.mibevia.client.managers.ConnManager;
import com.mibevia.client.ui.panels.ChatTypePanel;
import com.mibevia.enums.ChatOperations;
import com.mibevia.messages.AdvertItem;
import com.mibevia.messages.ChatRoomUserAdResponseMessage;
import com.mibevia.resource.SecuredFileResource;
import com.mibevia.resource.UserCredential;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class ChatFileAdvertDialog extends JDialog {

	JPanel mainPanel;
	JPanel inputPanel;
	JPanel fieldsPanel;
	JPanel buttonPanel;
	JLabel serverLbl;
	JLabel userLbl;
	JComboBox serverSelect;
	JComboBox userSelect;
	JButton addBtn;
	JButton removeBtn;
	JButton applyBtn;
	JButton submitBtn;
	JList adList;
	
	ConnManager cm;
	ChatClientManager ccm;
	/**
	 * The caller's own list, held by reference rather than copied, so every Add, Remove and Apply
	 * here is visible to whoever passed it in.
	 */
	List<AdvertItem> popupmsgs;
	ChatTypePanel room;
	
	/**
	 * Backing store for the model; reloadData refills it from popupmsgs each time, so it holds
	 * nothing that is not also in that list.
	 */
	Vector data;
	ListModel model;
	
	/**
	 * List model over a supplied list; addItem fires no event, so a batch of adds must be followed
	 * by refresh before the JList repaints.
	 */
	public class ListModel extends AbstractListModel<AdvertItem>{
		
		List<AdvertItem> data;
		
		public ListModel(List<AdvertItem> data) {
			this.data = data;
		}

		@Override
		public AdvertItem getElementAt(int index) {
			return data.get(index);
		}

		@Override
		public int getSize() {
			return data.size();
		}

		public void clearData() {
			// Size is read before clear() because afterwards it would be zero.
			int len = data.size();
			data.clear();
			fireIntervalRemoved(this, 0, len);
		}
		
		public Object getObjectAtRow(int idx) {
			return data.get(idx);
		}
		
		public void addItem(AdvertItem item){
			data.add(item);
		}
		
		public void refresh(){
			fireContentsChanged(this, 0, getSize());
		}
	}
	
	public ChatFileAdvertDialog(ConnManager cm, ChatClientManager ccm, ChatTypePanel room, List<AdvertItem> popupmsgs) {
		super(cm, "File Advertisement", true);
		
		this.cm = cm;
		this.popupmsgs = popupmsgs;
		this.room = room;
		// Initial capacity 10, growing by 10 at a time.
		data = new Vector<Object>(10, 10);
		model = new ListModel(data);
		fieldsPanel = new JPanel(new BorderLayout());
		inputPanel = new JPanel(new SpringLayout());

		serverLbl = new JLabel("Server:");
		inputPanel.add(serverLbl);
		
		serverSelect = new JComboBox();
		// Every server change rebuilds the user combo, including the selection changes caused when
		// reloadServers empties and refills the server list.
		serverSelect.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				reloadUsers();
			}
		});
		inputPanel.add(serverSelect);

		userLbl = new JLabel("User:");
		inputPanel.add(userLbl);
		
		userSelect = new JComboBox();
		inputPanel.add(userSelect);
		// Two rows of label plus combo, with 6-pixel padding and gaps.
		SpringUtilities.makeCompactGrid(inputPanel, 2, 2, 6, 6, 6, 6);
		
		buttonPanel = new JPanel(new SpringLayout());
		addBtn = new JButton("Add");
		addBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int serverIdx = serverSelect.getSelectedIndex();
				int userIdx = userSelect.getSelectedIndex();
				// Both a server and a user must be selected; otherwise the click does nothing.
				if(serverIdx >= 0 && userIdx >= 0) {
					SecuredFileResource selrec = cm.getFileServerByName((String)serverSelect.getItemAt(serverIdx));
					if(selrec != null) {
						UserCredential seluser = selrec.getCredByName((String)userSelect.getItemAt(userIdx));
						if(seluser != null) {
							// Appends to the shared list with no duplicate check, so adding the
							// same user twice gives two entries.
							popupmsgs.add(new AdvertItem(seluser.getLoginType(), seluser.getUsername(), seluser.getPassword(), selrec.getPort()));
							reloadData();
						}
					}
				}
			}
		});
		buttonPanel.add(addBtn);
		
		removeBtn = new JButton("Remove");
		removeBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int idx = adList.getSelectedIndex();
				if(idx < 0) return;
				// The model holds the same objects as popupmsgs, so the row's item can be removed
				// from the shared list directly; removal goes by equals, not by index.
				AdvertItem ad = (AdvertItem)model.getObjectAtRow(idx);
				if(ad != null) {
					popupmsgs.remove(ad);
					reloadData();
				}
			}
		});
		buttonPanel.add(removeBtn);
		
		applyBtn = new JButton("Apply");
		applyBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Does nothing without a list selection. The selected item is the same object held
				// in popupmsgs, so the setters below change the shared list with no copy step.
				if(adList.getSelectedValue() instanceof AdvertItem) {
					AdvertItem ad = (AdvertItem)adList.getSelectedValue();
					int serverIdx = serverSelect.getSelectedIndex();
					int userIdx = userSelect.getSelectedIndex();
					if(serverIdx >= 0 && userIdx >= 0) {
						SecuredFileResource selrec = cm.getFileServerByName((String)serverSelect.getItemAt(serverIdx));
						if(selrec != null) {
							UserCredential seluser = selrec.getCredByName((String)userSelect.getItemAt(userIdx));
							if(seluser != null) {
								// Only user name, password and port are replaced; the advert keeps
								// its original login type.
								ad.setUsername(seluser.getUsername());
								ad.setPassword(seluser.getPassword());
								// As in Add, the port is the chosen file server's; the chat server fills in
								// the host when it hands the advert out.
								ad.setPort(selrec.getPort());
								reloadData();
							}
						}
					}
				}
			}
		});
		buttonPanel.add(applyBtn);
		
		submitBtn = new JButton("Submit");
		submitBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        DataOutputStream dos = new DataOutputStream(baos);
			        
					// The second list argument is always empty here; only the adverts carry data.
					ChatRoomUserAdResponseMessage outputmsg = 
							new ChatRoomUserAdResponseMessage(ChatOperations.SetSelfRoomFileAds.ordinal(), room.getName(), 
									new ArrayList<>(), popupmsgs);
					outputmsg.write(dos);
					
		        	ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
		        	ccm.getClient().write(buffer);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		buttonPanel.add(submitBtn);
		
		SpringUtilities.makeCompactGrid(buttonPanel, 1, 4, 6, 6, 6, 6);
		
		fieldsPanel.add(inputPanel, BorderLayout.NORTH);
		fieldsPanel.add(buttonPanel);
		
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(fieldsPanel, BorderLayout.NORTH);
		
		adList = new JList<AdvertItem>(model);
		adList.setCellRenderer(new ListRenderer());
		adList.setBorder(new EmptyBorder(3, 3, 3, 3));
		JScrollPane jsp = new JScrollPane(adList);
		mainPanel.add(jsp);
				
		getContentPane().add(mainPanel);
		
		// Servers are loaded first so a server is selected and the user combo is filled; then the
		// list shows the adverts the caller passed in.
		reloadServers();
		reloadData();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(ccm);
		// On a modal dialog this call blocks until the dialog is closed, so the constructor
		// returns only after the user is done.
		setVisible(true);
				
	}
	
	public void reloadData() {
		Iterator<AdvertItem> it;
		
		// Clear, re-add every item, then fire one change event; the list then mirrors popupmsgs in
		// order.
		model.clearData();
		it = popupmsgs.iterator();
		while(it.hasNext()) {
			model.addItem(it.next());
		}
		model.refresh();
		// Repacks so the dialog's size follows the list's preferred size.
		pack();
	}
	
	public void reloadServers() {
		Iterator<SecuredFileResource> resIt;
		SecuredFileResource rec;
		
		serverSelect.removeAllItems();
		// Users are cleared too; they are rebuilt only once a server is selected.
		userSelect.removeAllItems();
		
		resIt = cm.fileServers.iterator();
		while(resIt.hasNext()) {
			rec = resIt.next();
			serverSelect.addItem(rec.getName());
		}
	}
	
	public void reloadUsers() {
		SecuredFileResource rec;
		UserCredential cred;
		Iterator<UserCredential> credIt;
		int idx = serverSelect.getSelectedIndex();
		userSelect.removeAllItems();
		// With no server selected the user combo stays empty.
		if(idx < 0) return;
		
		rec = cm.getFileServerByName((String)serverSelect.getItemAt(idx));
		// A name with no matching server also leaves the user combo empty.
		if(rec == null) return;
		
		credIt = rec.getCredentials().iterator();
		while(credIt.hasNext()) {
			cred = credIt.next();
			userSelect.addItem(cred.getUsername());
		}
	}
	
	public class ListRenderer extends DefaultListCellRenderer {
		
		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			
			// Shows the item's display name instead of its toString; every value is cast to
			// AdvertItem, so the list must hold only those.
			JLabel label = (JLabel) super.getListCellRendererComponent(list,
					((AdvertItem) value).getDisplayName(), index, isSelected,
					cellHasFocus);
			

			return label;
		}
	}

}
