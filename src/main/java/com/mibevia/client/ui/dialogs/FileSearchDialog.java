/*
 * Modal dialog that sends a file search to the server and lists the results in a table. Clicking
 * Search switches the card panel to a spinner, clears the table, maps the chosen media label back
 * to its integer key and writes a serialized FileListMessage to the client connection. Results are
 * handed to addFileData, which inserts them sorted at the top of the model. addFileData does not
 * leave progress mode; setProgressMode(false) is what shows the table again. The table's popup
 * menu acts on the selected row: it either queues that resource for download or tells the manager
 * to navigate to its remote path.
 */
package com.mibevia.client.ui.dialogs;

import com.mibevia.client.managers.ConnManager;
import com.mibevia.client.managers.FileClientManager;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.FileOperations;
import com.mibevia.enums.ResourceType;
import com.mibevia.enums.SearchType;
import com.mibevia.enums.TransferType;
import com.mibevia.messages.ChatRoomStats;
import com.mibevia.messages.FileListMessage;
import com.mibevia.resource.NamedResource;
import com.mibevia.utils.file.FileList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class FileSearchDialog extends JDialog
{
    ConnManager parent;
    FileClientManager manager;
    FileTableCustModel model;
    /**
     * Filled only by setRoomStatsList; the table model keeps its own separate list of rows.
     */
    Vector data;
    SiteInfo site;

    JLabel searchLabel, minUsersLabel, maxUsersLabel, topicCbLabel;
    JTextField searchText;
    JComboBox minUsersBox, maxUsersBox;
    JTable searchResults;
    JPanel srcInputPanel;
    JButton runSearchBtn;
    JPopupMenu remoteContextMenu;
    JComboBox mediaSelect;

    String idleName = "Idle";
    String progressName = "InProgress";
    /**
     * Holds two cards, the spinner panel and the results scroll pane, switched by name through
     * setProgressMode.
     */
    JPanel cards = new JPanel(new CardLayout());

    ImageIcon inProgressImage;
    JLabel inProgressLbl;
    JScrollPane jsp;

    public FileSearchDialog(ConnManager parent, FileClientManager manager, String title, final SiteInfo site)
    {
        super(parent, title, true);

        JPanel progressLayout = new JPanel(new BorderLayout());
        inProgressImage = new ImageIcon(EnvConst.IMG_PATH + "loading_spinner.gif");
        inProgressLbl = new JLabel(inProgressImage);
        progressLayout.add(inProgressLbl, BorderLayout.CENTER);
        progressLayout.setBackground(Color.white);
        cards.add(progressLayout, progressName);

        this.manager = manager;
        this.site = site;

        srcInputPanel = new JPanel(new SpringLayout());
        {
            searchLabel = new JLabel("Search:");
            srcInputPanel.add(searchLabel);
            searchText = new JTextField();
            searchText.setPreferredSize(new Dimension(100, 24));
            srcInputPanel.add(searchText);

            // The combo box shows the mapping's string values, so the action listener below has to
            // search the mapping to recover the integer key.
            mediaSelect = new JComboBox(SearchType.getMapping().values().toArray());
            srcInputPanel.add(mediaSelect);

            runSearchBtn = new JButton("Search");
            runSearchBtn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    try
                    {
                        // Clearing before sending means a new search never mixes with the rows of
                        // an earlier one.
                        setProgressMode(true);
                        model.clearData();
                        int useMedia = 0;
                        //lookup the selected item value
                        for(Map.Entry<Integer, String> entry : SearchType.getMapping().entrySet())
                        {
                            // Matches by label equality; if two keys share a label, the first one
                            // the iteration meets wins.
                            if(entry.getValue().equals(mediaSelect.getSelectedItem()))
                            {
                                useMedia = entry.getKey();
                                break;
                            }
                        }
                        // When no label matches, useMedia stays 0, nothing is sent and the spinner
                        // stays shown.
                        if(useMedia > 0)
                        {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            // The operation is sent as the enum ordinal, so reordering the
                            // FileOperations constants changes the code the server receives.
                            FileListMessage message = new FileListMessage(FileOperations.Search.ordinal(), searchText.getText(), useMedia);
                            message.write(dos);
                            // toByteArray returns exactly the bytes the message wrote, and wrap
                            // gives a buffer with position 0 and limit at that length, ready for
                            // the write.
                            ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
                            manager.getClient().write(buffer);
                        }
                    }
                    catch(Exception e)
                    {
                        // The request did not go out: the results come back in place of the
                        // spinner and the user is told.
                        setProgressMode(false);
                        JOptionPane.showMessageDialog(FileSearchDialog.this, "Problem Searching", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            srcInputPanel.add(runSearchBtn);

            // One row by four columns must match the four components added above: label, text
            // field, media box and button.
            SpringUtilities.makeCompactGrid(srcInputPanel, 1, 4, 6, 6, 6, 6);
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(srcInputPanel, BorderLayout.NORTH);

        data = new Vector(10,10);
        model = new FileTableCustModel();
        searchResults = new JTable(model);

        FileCellRenderer fileCellRenderer = new FileCellRenderer();
        TableColumnModel columnModel = searchResults.getColumnModel();
        // The renderer casts each cell to NamedResource, which holds because getValueAt returns
        // the resource itself for column 0.
        columnModel.getColumn(0).setCellRenderer(fileCellRenderer);
        columnModel.getColumn(0).setPreferredWidth(300);
        columnModel.getColumn(1).setPreferredWidth(30);

        remoteContextMenu = new JPopupMenu();
        JMenuItem addDownloadToQueue = new JMenuItem("Add To Queue");
        addDownloadToQueue.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // getSelectedRow gives -1 with no selection and getObjectAtRow turns that into
                // null; no row sorter is installed, so the view index equals the model index.
                NamedResource rec = model.getObjectAtRow(searchResults.getSelectedRow());
                if(rec != null)
                {
                	rec.setTransferType(TransferType.DOWNLOAD);
                    //add to download queue
                    List<NamedResource> newrecs = new ArrayList<NamedResource>();
                    newrecs.add(rec);
                    manager.addDownloadFromSearch(newrecs);
                }
            }
        });
        JMenuItem openInBrowser = new JMenuItem("Open in Browser");
        openInBrowser.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                NamedResource rec = model.getObjectAtRow(searchResults.getSelectedRow());
                if(rec != null)
                {
                	String recpath = rec.getRemotePath();

                    // is this a Folder and not a file?
                    if(rec.getResourceType() == ResourceType.FOLDER)
                    {
                        // Folders get their own name appended to their parent path, e.g. remote
                        // path "/music" and name "jazz" give "/music/jazz" on a platform whose
                        // separator is "/".
                        recpath += File.separator + rec.getName();
                    }


                    //navigate to this folder/file
                    manager.navigateRemotePath(recpath);
                }
            }
        });

        searchResults.setComponentPopupMenu(remoteContextMenu);
        searchResults.setShowGrid(false);
        jsp = new JScrollPane(searchResults);

        cards.add(jsp, idleName);
        mainPanel.add(cards);
        CardLayout cardLayout = (CardLayout)cards.getLayout();
        // Starts on the results card; the spinner card shows only while a search runs.
        cardLayout.show(cards, idleName);

        getContentPane().add(mainPanel);

        remoteContextMenu.add(addDownloadToQueue);
        remoteContextMenu.add(openInBrowser);

        //pack and center window
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(manager);
    }

    public void setProgressMode(boolean inprogress)
    {
        CardLayout cardLayout = (CardLayout)cards.getLayout();
        if(inprogress)
        {
            cardLayout.show(cards, progressName);
        }
        else
        {
            cardLayout.show(cards, idleName);
        }
    }

    /**
     * Passes the list to the model, which sorts it in place, so the caller's list is reordered.
     */
    public void addFileData(List<NamedResource> recs)
    {
        model.addFileData(recs);
    }

    public void setRoomStatsList(List<ChatRoomStats> stats)
    {
        // Fills the dialog's own Vector, then fires a full refresh on the model, which reads its
        // own list, and repacks the window to fit.
        data.clear();
        for(ChatRoomStats res : stats)
        {
            data.add(res);
        }
        model.fireTableDataChanged();
        pack();
    }

    /**
     * One label instance paints every cell in column 0. Since it is reused, a resource type not
     * matched below keeps whatever icon the previous cell set.
     */
    class FileCellRenderer extends JLabel implements TableCellRenderer
    {
        public FileCellRenderer()
        {
            // Without opacity a JLabel skips painting its background, so the selection colours set
            // below would not show.
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            NamedResource selrec = (NamedResource)value;

            //set file/folder text and icon
            setText(selrec.getName());
            if(selrec.getResourceType() == ResourceType.DRIVE)
            {
                setIcon(new ImageIcon(EnvConst.IMG_PATH + "drive.png"));
            }
            else if(selrec.getResourceType() == ResourceType.PARENT_DIR)
            {
                setIcon(new ImageIcon(EnvConst.IMG_PATH + "arrow_turn_left.png"));
            }
            else if(selrec.getResourceType() == ResourceType.FOLDER)
            {
                setIcon(new ImageIcon(EnvConst.IMG_PATH + "folder.png"));
            }
            else if(selrec.getResourceType() == ResourceType.FILE)
            {
                setIcon(new ImageIcon(EnvConst.IMG_PATH + "Document.png"));
            }

            //set colors if selected
            if(isSelected)
            {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    public class FileTableCustModel extends AbstractTableModel
    {
        public List<NamedResource> data;
        private String[] columnNames = {"File Name", "Size"};
        public Class[] columnTypes = {(new Object()).getClass(), Long.class};

        public FileTableCustModel()
        {
            data = new ArrayList<NamedResource>();
        }

        /**
         * Each batch is sorted and inserted at index 0 onward, ahead of any existing rows.
         * Example: existing [C], input [B, A] sorts to [A, B], data becomes [A, B, C], and rows
         * 0..1 are reported inserted. An empty batch fires no event. Sorting requires
         * NamedResource to be Comparable.
         */
        public void addFileData(List<NamedResource> input)
        {
            Collections.sort(input);

            int i = 0;
            for(NamedResource res : input)
            {
                data.add(i, res);
                i++;
            }
            // fireTableRowsInserted with last index -1 would describe an invalid range, so an
            // empty batch is skipped.
            if(input.size() > 0)
            {
                fireTableRowsInserted(0, input.size() - 1);
            }
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return data.size();
        }

        public void setValueAt(Object value, int row, int col)
        {
            NamedResource res = data.get(row);

            switch(col)
            {
                case 3:
                    data.set(row, res);
                break;
            }
        }

        public String getColumnName(int col)
        {
            return columnNames[col];
        }

        public Class getColumnClass(int col)
        {
            return columnTypes[col];
        }

        public Object getValueAt(int row, int col)
        {
            // A negative row gives null, as does any column other than 0 and 1.
            if(row >= 0)
            {
                NamedResource res = data.get(row);

                switch(col)
                {
                    case 0:
                        return res;

                    case 1:
                        if(res.getResourceType() == ResourceType.FILE)
                        {
                            // Only files show a size; folders, drives and the parent entry get an
                            // empty string.
                            return FileList.getCannonSize(res.getSize());
                        }
                        return "";
                }
            }
            return null;
        }

        public NamedResource getObjectAtRow(int row)
        {
            //no selection or stale index
            if(row < 0 || row >= data.size())
            {
                return null;
            }
            return data.get(row);
        }

        /**
         * Needs at least one row, since remove(0) on an empty list throws.
         */
        public void popFront()
        {
            data.remove(0);
            fireTableRowsDeleted(0, 0);
        }

        public void clearData()
        {
            data.clear();
            fireTableDataChanged();
        }
    }
}
