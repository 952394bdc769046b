/*
 * Modal dialog that sends a chat room search and shows the results in a table. The Search button
 * encodes the search text, the minimum and maximum user counts and the include-topic flag as a
 * ChatRoomSearch request. Results arrive separately through setRoomStatsList, which replaces the
 * table rows. Double-clicking a row asks the chat client manager to open that room as a guest on
 * the dialog's site.
 */
package com.mibevia.client.ui.dialogs;

import com.mibevia.client.managers.ChatClientManager;
import com.mibevia.client.managers.ConnManager;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.ChatOperations;
import com.mibevia.messages.ChatRoomStats;
import com.mibevia.messages.ChatSearchRequestMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class ChatRoomSearchDialog extends JDialog {
	
	ConnManager parent;
	ChatClientManager ccm;	
	
	CustModel model;
	Vector data;
	SiteInfo site;
	
	JLabel searchLabel;
	JLabel minUsersLabel;
	JLabel maxUsersLabel;
	JLabel topicCbLabel;
	JTextField searchText;
	JComboBox minUsersBox;
	JComboBox maxUsersBox;
	JTable searchResults;
	JPanel srcInputPanel;
	JCheckBox includeTopic;
	JButton runSearchBtn;
	
	/**
	 * Presets for both user-count combos; the combos are editable, so any typed number can be used
	 * as well.
	 */
	String[] roomSizes = new String[] {"0", "10", "100", "1000"};
	
	/**
	 * Read-only table model over the shared data vector, one ChatRoomStats per row: column 0 is
	 * the name, 1 the topic, 2 the user count.
	 */
	class CustModel extends AbstractTableModel {

		public Vector data;
		private String[] columnNames = { "Room Name", "Topic", "# Users" };
		/**
		 * Declaring Integer for the count column lets JTable render it as a number, right-aligned.
		 */
		public Class[] columnTypes = new Class[] { String.class, String.class, Integer.class };

		public CustModel(Vector data) {
			this.data = data;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}

		public void setValueAt(Object value, int row, int col) {

			ChatRoomStats res = (ChatRoomStats) data.elementAt(row);

			switch (col) {
			case 0:
				res.setRoomName((String) value);
				break;
			case 1:
				res.setRoomTopic((String) value);
				break;
			case 2:
				// The count arrives as text and is parsed; non-numeric text throws
				// NumberFormatException.
				res.setNumUsers(Integer.parseInt((String) value));
				break;
			}

		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Class getColumnClass(int col) {
			return columnTypes[col];
		}

		public Object getValueAt(int row, int col) {

			ChatRoomStats res;

			// Negative rows and unknown columns give null.
			if (row >= 0) {
				res = (ChatRoomStats) data.elementAt(row);
				switch (col) {
				case 0:
					return res.getRoomName();
				case 1:
					return res.getRoomTopic();
				case 2:
					return res.getNumUsers();
				}
			}
			return null;
		}
		
		public ChatRoomStats getObjectAtRow(int row){
			return (ChatRoomStats)data.get(row);
		}

	}
	
	
	public ChatRoomSearchDialog(ConnManager parent, ChatClientManager ccm, String title, SiteInfo site) {
		super(parent, title, true);
		
		this.ccm = ccm;
		this.site = site;
			
		srcInputPanel = new JPanel( new SpringLayout() );		
			
		searchLabel = new JLabel("Search:");
		srcInputPanel.add(searchLabel);
		searchText = new JTextField();
		searchText.setPreferredSize(new Dimension(100, 24));
		srcInputPanel.add(searchText);
		
		minUsersLabel = new JLabel("Min Users:");
		srcInputPanel.add(minUsersLabel);
		minUsersBox = new JComboBox(roomSizes);
		// Defaults 0 and 1000 span the whole preset range.
		minUsersBox.setSelectedItem("0");
		minUsersBox.setEditable(true);
		minUsersBox.setPreferredSize(new Dimension(54, 24));
		srcInputPanel.add(minUsersBox);
		
		maxUsersLabel = new JLabel("Max Users:");
		srcInputPanel.add(maxUsersLabel);
		maxUsersBox = new JComboBox(roomSizes);
		maxUsersBox.setSelectedItem("1000");
		maxUsersBox.setEditable(true);
		maxUsersBox.setPreferredSize(new Dimension(54, 24));
		srcInputPanel.add(maxUsersBox);
		
		topicCbLabel = new JLabel("Include Topic:");
		srcInputPanel.add(topicCbLabel);
		includeTopic = new JCheckBox();
		srcInputPanel.add(includeTopic);
		
		runSearchBtn = new JButton("Search");
		runSearchBtn.addActionListener(new ActionListener(){ 
			
			public void actionPerformed(ActionEvent arg0) {
				try {
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        DataOutputStream dos = new DataOutputStream(baos);			
			    	ChatSearchRequestMessage msg = new ChatSearchRequestMessage(ChatOperations.ChatRoomSearch.ordinal(),
			    			searchText.getText(), Integer.parseInt(String.valueOf(minUsersBox.getSelectedItem())), 
			    			Integer.parseInt(String.valueOf(maxUsersBox.getSelectedItem())), includeTopic.isSelected());
			    	msg.write(dos);    	
			    	ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
			    	ccm.getClient().write(buffer);			
				}catch(Exception e){}
			}
		});
		srcInputPanel.add(runSearchBtn);
		
		// One row of nine cells: four label and field pairs plus the button.
		SpringUtilities.makeCompactGrid(srcInputPanel, 1, 9, 6, 6, 6, 6);
		
		JPanel mainPanel = new JPanel( new BorderLayout() );
		mainPanel.add(srcInputPanel, BorderLayout.NORTH);
		
		data = new Vector(10, 10);
		model = new CustModel(data);	
		
		searchResults = new JTable(model);		
		searchResults.addMouseListener(new MouseAdapter(){
			
			@Override
            public void mouseClicked(MouseEvent arg0) {
				int row;
                String roomname; 
                CustModel tempModel;
                
    			// Only a double-click that leaves a row selected opens a room.
    			if (arg0.getClickCount() == 2 && searchResults.getSelectedRow() >= 0) {
    				// Maps the view row to the model row so the lookup stays right if the table is
    				// sorted or filtered.
    				row = searchResults.convertRowIndexToModel( searchResults.getSelectedRow() );
    				tempModel = (CustModel)searchResults.getModel();
    				roomname = tempModel.getObjectAtRow(row).getRoomName();
    				// Always joins with the fixed Guest name and password on this dialog's site.
    				ccm.sendRoomTabRequest(roomname, "Guest", "Guest", site);
    			}
            }
			
        });		
		JScrollPane jsp = new JScrollPane(searchResults);
		mainPanel.add(jsp);
		
		getContentPane().add( mainPanel );
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
	}
	
	/**
	 * Replaces all rows with the given stats in order; an empty list clears the table.
	 * fireTableDataChanged makes the table re-read every row, and pack resizes the dialog to fit.
	 */
	public void setRoomStatsList(List<ChatRoomStats> stats){
		data.clear();
		for(ChatRoomStats res:stats)
			data.add(res);
		model.fireTableDataChanged();
		pack();
	}

}
