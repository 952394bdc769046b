/*
 * Modal dialog that either adds a new folder share for a user or edits an existing one, depending
 * on whether a resource is passed in. OK first rejects a name already used by another share of the
 * same user, then either builds a new FOLDER resource and registers it under the user's
 * UserBaseResource, or renames and relocates the given one in place. Both paths refresh the
 * manager's resource list, persist the file-server state through the parent and hide the dialog.
 * Because the dialog is modal and the constructor ends with setVisible(true), constructing it
 * blocks until the dialog is hidden.
 */
package com.mibevia.client.ui.dialogs;

import com.mibevia.client.managers.ConnManager;
import com.mibevia.client.managers.FileResourceServerManager;
import com.mibevia.enums.NavType;
import com.mibevia.enums.ResourceType;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.UserBaseResource;
import com.mibevia.resource.UserCredential;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class FileShareDialog extends JDialog
{
    ConnManager parent;
    FileResourceServerManager manager;

    UserCredential cred;
    BaseResource res;

    JLabel nameLabel, pathLabel;
    JTextField nameField, pathField;
    JButton browseButton, okButton, cancelButton;

    /**
     * Creates a 'Add Share' dialog
     * to allow a folder to be added as a share.
     *
     * @param parent
     * @param title
     */

    public FileShareDialog(ConnManager parent, FileResourceServerManager manager, String title, UserCredential cred, BaseResource res)
    {
        super(parent, title, true);

        this.cred = cred;
        this.res = res;
        // Only parent is stored; the listeners use the constructor's manager parameter directly,
        // and this.manager stays unset.
        this.parent = parent;

        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        {
            JPanel fieldsPanel = new JPanel(new SpringLayout());
            {
                nameLabel = new JLabel("Name: ", JLabel.TRAILING);
                fieldsPanel.add(nameLabel);
                nameField = new JTextField(30);
                nameField.setMinimumSize(new Dimension(120, 24));
                fieldsPanel.add(nameField);

                pathLabel = new JLabel("Path: ", JLabel.TRAILING);
                fieldsPanel.add(pathLabel);
                pathField = new JTextField(60);
                pathField.setMinimumSize(new Dimension(120, 24));
                pathLabel.setLabelFor(pathField);
                fieldsPanel.add(pathField);

                // With a resource given the dialog edits it, so both fields are filled in advance;
                // otherwise they start empty for a new share.
                if(res != null)
                {
                    //name will be shown
                    nameField.setText(res.getName());
                    pathField.setText(res.getLocation());
                }

                // Two rows by two columns match the four label and field pairs added above.
                SpringUtilities.makeCompactGrid(fieldsPanel, 2, 2, 6, 6, 6, 6);
            }

            JPanel buttonsPanel = new JPanel(new SpringLayout());
            {
                okButton = new JButton("OK");
                okButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        //make sure this name is unique
                        if(cred.getUsername() != null)
                        {
                            // The uniqueness check runs only when the credential has a username
                            // and that user already has shares.
                            UserBaseResource ubr = manager.server.findUserBaseRes(cred.getUsername());

                            if(ubr != null)
                            {
                                //check if this name has been used for this user already
                                BaseResource br = ubr.getResourceByName(nameField.getText());

                                //if there is a resource with this name, and it is not the resource we are editing,
                                //show an error because only unique names are allowed
                                if(((FileShareDialog.this.res != null && !FileShareDialog.this.res.getName().equals(nameField.getText())) || FileShareDialog.this.res == null) && br != null)
                                {
                                    JOptionPane.showMessageDialog(null, "Choose a unique name for this share.");
                                    return;
                                }
                            }
                        }

                        //create a new resource, or edit an existing one
                        if(FileShareDialog.this.res == null)
                        {
                            FileShareDialog.this.res = new BaseResource(nameField.getText(), ResourceType.FOLDER, pathField.getText());
                            // A new share starts with rights 0.
                            FileShareDialog.this.res.setRights(0);

                            //set the user credential for this resource, to allow future queries based on user

                            //find the UserBaseResource for this (if it exists)
                            UserBaseResource ubr = manager.server.findUserBaseRes(cred.getUsername());
                            // A user with no shares yet gets a fresh UserBaseResource to hold this
                            // first one.
                            if(ubr == null)
                            {
                                ubr = new UserBaseResource(cred.getUsername());
                            }

                            // Setting the principal ties the share to this user so later lookups
                            // by username find it.
                            ubr.setPrinicipal(cred);
                            ubr.addResource(FileShareDialog.this.res);
                            manager.server.addResource(ubr);
                            manager.refreshResourceList(cred.getUsername());

                            // The new share's row is selected once the refreshed list shows it.
                            int idx = manager.getPermissionRow(nameField.getText());
                            // Relies on getPermissionRow returning a row that exists in the
                            // refreshed table; JTable rejects an out-of-range index.
                            manager.resourceTable.setRowSelectionInterval(idx, idx);
                        }
                        else
                        {
                            // Editing changes the object passed in directly, so nothing is
                            // re-added to the server in this branch.
                            FileShareDialog.this.res.setName(nameField.getText());
                            FileShareDialog.this.res.setLocation(pathField.getText());
                            manager.refreshResourceList(cred.getUsername());
                        }
                        // Runs after both the create and edit branches, so every accepted OK is
                        // persisted; a rejected name returns before this and saves nothing.
                        parent.serialize(NavType.FILE_SERVER);
                        // Hiding ends the modal loop, which lets the constructor's
                        // setVisible(true) call return.
                        setVisible(false);
                    }
                });

                cancelButton = new JButton("Cancel");
                cancelButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Cancel only hides the dialog, so no field changes reach the resource.
                        setVisible(false);
                    }
                });

                browseButton = new JButton("Browse");
                browseButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event)
                    {
                        JFileChooser chooser = new JFileChooser();
                        // This refers to the constructor's res parameter, so the chooser opens at
                        // the edited share's original location, or at the working directory for a
                        // new share.
                        if(res != null)
                        {
                            chooser.setCurrentDirectory(new File(res.getLocation()));    
                        }
                        else
                        {
                            chooser.setCurrentDirectory(new File("."));    
                        }
                        chooser.setDialogTitle("Add Share Dialog");
                        // Only directories can be picked, and removing the accept-all filter keeps
                        // the chooser from offering every file.
                        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        chooser.setAcceptAllFileFilterUsed(false);

                        // The path field changes only when the user approves a selection;
                        // cancelling the chooser leaves it as it was.
                        if(chooser.showOpenDialog(FileShareDialog.this) == JFileChooser.APPROVE_OPTION)
                        {
                            pathField.setText(chooser.getSelectedFile().getPath());
                        }
                    }
                });

                buttonsPanel.add(okButton);
                buttonsPanel.add(cancelButton);
                buttonsPanel.add(browseButton);
                // One row by three columns matches the OK, Cancel and Browse buttons.
                SpringUtilities.makeCompactGrid(buttonsPanel, 1, 3, 6, 6, 6, 6);
            }
            constraints.gridx = 0;  // Grid position
            constraints.gridy = 0;  // Grid position
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;  // Stretch to fill cell width
            // The fields panel sits in row 0 and stretches to the cell width, with the buttons in
            // row 1 below it.
            mainPanel.add(fieldsPanel, constraints);

            constraints.gridx = 0;  // Grid position
            constraints.gridy = 1;  // Grid position
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.CENTER;
            mainPanel.add(buttonsPanel, constraints);
        }

        getContentPane().add(mainPanel);

        //pack and center window
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(manager);
        // Showing a modal dialog blocks here until OK or Cancel hides it, so code after the
        // constructor runs only once the share is saved or abandoned.
        setVisible(true);
    }
}
