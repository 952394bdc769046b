/*
 * Shows a modal dialog for managing one site's favourite rooms: a form with room name, login type,
 * username, password and auto-join, a row of Add/Remove/Join/Apply buttons, and a table of the
 * rooms. The table model holds the list passed in, not a copy. Add, Remove and Apply therefore
 * change that list and then ask the connection manager to serialize FAVORITE_ROOMS. Clicking a row
 * copies it into the form, and Join or a double-click sends a room request built from the form
 * fields.
 */
package com.mibevia.client.ui.dialogs;

import com.mibevia.client.managers.ChatClientManager;
import com.mibevia.client.managers.ConnManager;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.FavRoomInfo;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.LoginTypes;
import com.mibevia.enums.NavType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Box;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

public class ChatFavoritesDialog extends JDialog
{
	ConnManager parent;
	ChatClientManager manager;
	SiteInfo site;
	List<FavRoomInfo> favRooms;
	
	JLabel roomNameLabel;
	JTextField roomNameText;
	
	JLabel loginTypeLabel;
	JComboBox loginTypeComboBox;
	
	JLabel usernameLabel;
	JTextField usernameText;
	
	JLabel passswordLabel;
	JTextField passwordText;
	
	JLabel isAutoJoinLabel;
	JCheckBox isAutoJoinCbx;
	
	JButton joinButton;
	JButton addButton;
	JButton removeButton;
	JButton applyButton;
	
	JTable favRoomTable;
	FavRoomTableCustModel tableModel;
	
	public ChatFavoritesDialog(final SiteInfo site, final ConnManager cm, final ChatClientManager ccm, String title, List<FavRoomInfo> favRooms)
	{
		// The dialog is modal with cm as owner. Because setVisible(true) is the constructor's last
		// call, the constructor does not return until the dialog is closed.
		super(cm, title, true);
		this.parent = cm;
		this.manager = ccm;
		this.site = site;
		this.favRooms = favRooms;
		
		JPanel formPanel = new JPanel(new SpringLayout());
		
		//spring layout
		this.roomNameLabel = new JLabel("Room Name: ", SwingConstants.TRAILING);
		formPanel.add(roomNameLabel);
		this.roomNameText = new JTextField(10);
		this.roomNameText.setMinimumSize(new Dimension(200, 24));
		this.roomNameLabel.setLabelFor(this.roomNameText);
		formPanel.add(this.roomNameText);
		
		this.loginTypeLabel = new JLabel("Login Type: ", SwingConstants.TRAILING);
		formPanel.add(this.loginTypeLabel);
		this.loginTypeComboBox = new JComboBox(LoginTypes.AllTypes);
		this.loginTypeComboBox.setMinimumSize(new Dimension(200, 24));
		this.loginTypeLabel.setLabelFor(this.loginTypeComboBox);
		formPanel.add(this.loginTypeComboBox);
		
		this.usernameLabel = new JLabel("Username: ", SwingConstants.TRAILING);
		formPanel.add(this.usernameLabel);
		this.usernameText = new JTextField(10);
		this.usernameText.setMinimumSize(new Dimension(200, 24));
		this.usernameLabel.setLabelFor(usernameText);
		formPanel.add(this.usernameText);
		
		this.passswordLabel = new JLabel("Password: ", SwingConstants.TRAILING);
		formPanel.add(this.passswordLabel);
		this.passwordText = new JTextField(10);
		this.passwordText.setMinimumSize(new Dimension(200, 24));
		this.passswordLabel.setLabelFor(passwordText);
		formPanel.add(this.passwordText);
		
		// This is the fifth pair. makeCompactGrid below lays out exactly 5 rows of 2 columns, so
		// any added pair must raise that count.
		this.isAutoJoinLabel = new JLabel("Auto Join: ", SwingConstants.TRAILING);
		formPanel.add(this.isAutoJoinLabel);
		this.isAutoJoinCbx = new JCheckBox();
		formPanel.add(this.isAutoJoinCbx);
		
		//Lay out the panel.
		SpringUtilities.makeCompactGrid(formPanel,
		                                5, 2,		//rows, cols
		                                6, 6,		//initX, initY
		                                6, 6);		//xPad, yPad
		
		this.addButton = new JButton("Add");
		this.removeButton = new JButton("Remove");
		this.joinButton = new JButton("Join");
		this.applyButton = new JButton("Apply");
		
		this.addButton.setPreferredSize(EnvConst.buttonDim);
		this.removeButton.setPreferredSize(EnvConst.buttonDim);
		this.joinButton.setPreferredSize(EnvConst.buttonDim);
		this.applyButton.setPreferredSize(EnvConst.buttonDim);
		
		JPanel buttonPanel = new JPanel(new SpringLayout());
		buttonPanel.add(this.addButton);
		buttonPanel.add(this.removeButton);
		buttonPanel.add(this.joinButton);
		buttonPanel.add(this.applyButton);
		
		// One row of four buttons, centred by the glue on both sides of the box.
		SpringUtilities.makeCompactGrid(buttonPanel,
                1, 4,	//rows, cols
                6, 6,	//initX, initY
                6,6);    //xPad, yPad
		
		Box horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(Box.createHorizontalGlue());
		horizontalBox.add(buttonPanel);
		horizontalBox.add(Box.createHorizontalGlue());
		
		this.tableModel = new FavRoomTableCustModel(favRooms);
		this.favRoomTable = new JTable(tableModel);
		this.favRoomTable.setBorder(new EmptyBorder(3,3,3,3));
		
		JScrollPane jsp = new JScrollPane(this.favRoomTable);
		JPanel roomListPanel = new JPanel(new BorderLayout());
		roomListPanel.add(jsp, BorderLayout.CENTER);
		
		JPanel inputPanel = new JPanel(new BorderLayout());
		inputPanel.add(formPanel, BorderLayout.NORTH);
		inputPanel.add(horizontalBox, BorderLayout.SOUTH);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(inputPanel, BorderLayout.NORTH);
		mainPanel.add(roomListPanel);
		
		this.getContentPane().add(mainPanel);
		
		this.loginTypeComboBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Choosing Guest fills both credential fields with Guest and locks them. Any other
				// type unlocks and empties them, so switching away from Guest discards the
				// placeholder text.
				String selItem = (String)loginTypeComboBox.getSelectedItem();
				if ( selItem.equals(LoginTypes.Guest) )
				{
					usernameText.setText("Guest");
					passwordText.setText("Guest");
					usernameText.setEnabled(false);
					passwordText.setEnabled(false);
				}
				else
				{
					usernameText.setEnabled(true);
					passwordText.setEnabled(true);
					usernameText.setText("");
					passwordText.setText("");
				}
			}
		});
		
		// Selecting Guest after the listener is attached lets the listener set the starting field
		// state.
		this.loginTypeComboBox.setSelectedItem(LoginTypes.Guest);
		
		this.favRoomTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if ( SwingUtilities.isLeftMouseButton(e) )
				{
					// A left double-click joins using the form fields, which the row-selection
					// listener below fills from the clicked row.
					if ( e.getClickCount() == 2 )
					{
						runJoinRoom();
					}
				}
			}
		});
		
		this.joinButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				runJoinRoom();
			}
		});
		
		this.applyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// With no selected row, getSelectedRow gives -1, getObjectAtRow returns null and
				// Apply does nothing. Otherwise the row object is edited in place and the whole
				// table is refreshed before saving.
				FavRoomInfo selroom = tableModel.getObjectAtRow(favRoomTable.getSelectedRow());
				if ( selroom != null )
				{
					selroom.setLoginType((String)loginTypeComboBox.getSelectedItem());
					selroom.setUsername(usernameText.getText());
					selroom.setPassword(passwordText.getText());
					selroom.setRoomname(roomNameText.getText());
					selroom.setAutoJoin(isAutoJoinCbx.isSelected());
					
					tableModel.fireTableDataChanged();
					
					cm.serialize(NavType.FAVORITE_ROOMS);
				}
			}
		});
		
		this.addButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Add needs a non-empty room name, while the other fields may be blank. pack()
				// refits the dialog after the row count changes.
				if ( roomNameText.getText() != null && !roomNameText.getText().equals("") )
				{
					tableModel.addTableData(
							new FavRoomInfo(
									(String)loginTypeComboBox.getSelectedItem(),
									roomNameText.getText(),
									usernameText.getText(),
									passwordText.getText(),
									isAutoJoinCbx.isSelected()
							)
					);
					cm.serialize(NavType.FAVORITE_ROOMS);
					pack();
				}
			}
		});
				
		this.removeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// With nothing selected, the model ignores the -1 row, but the list is still
				// serialized.
				tableModel.removeTableData(favRoomTable.getSelectedRow());
				cm.serialize(NavType.FAVORITE_ROOMS);
				pack();
			}
		});
		
		this.favRoomTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int row = favRoomTable.getSelectedRow();
				if ( row >= 0 )
				{
					FavRoomInfo selFavInfo = tableModel.getObjectAtRow(favRoomTable.getSelectedRow());
					if ( selFavInfo != null )
					{
						// The login type is set first because its listener rewrites the credential
						// fields. Setting username and password afterwards keeps the row's stored
						// values.
						loginTypeComboBox.setSelectedItem(selFavInfo.getLoginType());
						roomNameText.setText(selFavInfo.getRoomname());
						usernameText.setText(selFavInfo.getUsername());
						passwordText.setText(selFavInfo.getPassword());
						isAutoJoinCbx.setSelected(selFavInfo.isAutoJoin());
					}
				}
			}
		});
		
		this.setPreferredSize(new Dimension(400, 450));
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.pack();
		this.setLocationRelativeTo(ccm);
		this.setVisible(true);
	}
	
	void runJoinRoom()
	{
		// The request uses whatever the form currently shows, not the selected table row, together
		// with this dialog's site.
		manager.sendRoomTabRequest(this.roomNameText.getText(), this.usernameText.getText(), this.passwordText.getText(), this.site);
	}
	
	public class FavRoomTableCustModel extends AbstractTableModel
	{
		/**
		 * This is the caller's list itself, so every change here is visible to whoever else holds
		 * it.
		 */
		public List<FavRoomInfo> data;
		private String[] columnNames = {"Room Name", "Username"};
		public Class[] columnTypes = {String.class, String.class};
		
		public FavRoomTableCustModel(List<FavRoomInfo> data)
		{
			this.data=data;
		}
		
		public void addTableData(FavRoomInfo input)
		{
			this.data.add(input);
			// The new row is always last, so the insert event covers index size-1 only. For
			// example, a fourth room is reported as row 3.
			this.fireTableRowsInserted(this.data.size() - 1, this.data.size() - 1);
		}
		
		/**
		 * Negative rows are ignored. A row at or past the end is passed to List.remove, which
		 * throws.
		 */
		public void removeTableData(int row)
		{
			// nothing selected
			if ( row < 0 )
			{
				return;
			}
			this.data.remove(row);
			this.fireTableRowsDeleted(row, row);
		}
		
		public int getColumnCount()
		{
			return this.columnNames.length;
		}
		
		public int getRowCount()
		{
			return this.data.size();
		}
		
		/**
		 * Edits from the table are dropped, and AbstractTableModel's default leaves cells
		 * non-editable. Changes therefore go through the form and Apply.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			//do nothing until needed
		}
		
		public String getColumnName(int col)
		{
			return this.columnNames[col];
		}		
		
		public Class getColumnClass(int col)
		{
			return this.columnTypes[col];
		}
		
		/**
		 * Column 0 is the room name and column 1 the username. Any other column, or a negative
		 * row, yields null.
		 */
		public Object getValueAt(int row, int col)
		{
			if ( row < 0 )
			{
				return null;
			}
			
			FavRoomInfo res = this.data.get(row);
			switch ( col )
			{
				case 0:	return res.getRoomname();
				case 1:	return res.getUsername();
			}
			
			return null;
		}
		
		/**
		 * Out-of-range rows, including the -1 of an empty selection, yield null instead of
		 * throwing, and the button and click handlers rely on this.
		 */
		public FavRoomInfo getObjectAtRow(int row)
		{
			// no row selected
			if ( row < 0 || row >= this.data.size() )
			{
				return null;
			}
			return this.data.get(row);
		}
		
		/**
		 * Removes the first room; the list must not be empty.
		 */
		public void popFront()
		{
			this.data.remove(0);
			this.fireTableRowsDeleted(0, 0);
		}
		
		/**
		 * Clears the shared list and refreshes the whole table.
		 */
		public void clearData()
		{
			this.data.clear();
			this.fireTableDataChanged();
		}
	}
}
