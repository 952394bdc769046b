/*
 * Supplies the Users card for servers that are not file servers: a combo box of credential names,
 * username and password fields, and one check box per right. It passes isFile false to the parent,
 * so the window shows Rooms rather than Searches unless it is a room. After the parent constructor
 * has built the card, a combo box listener loads the chosen credential into the fields and ticks
 * each right whose value is set in the credential's permission bits.
 */
package com.mibevia.client.managers;

import com.mibevia.client.ui.dialogs.SpringUtilities;
import com.mibevia.entities.AddressBanInfo;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.Flags;
import com.mibevia.enums.NavType;
import com.mibevia.resource.SecuredResource;
import com.mibevia.resource.UserCredential;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public abstract class AbstractUserServerManager extends AbstractServerManager {

	public AbstractUserServerManager(NavType navType, final String name, SecuredResource server, final ConnManager cm, SiteInfo site, final Map<String, Integer> rights, final List<UserCredential> credentials, final List<AddressBanInfo> bans, final boolean isRoom) {
		super(navType, name, server, cm, site, rights, credentials, bans, isRoom, false);

		// Attached after super because userSelect only exists once createUserCard has run inside
		// the parent constructor.
		userSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String username = (String) userSelect.getSelectedItem();
				UserCredential cred = server.getCredByName(username);
				// getCredByName yields null for an unknown or empty selection, which leaves the
				// form as it is.
				if (cred != null) {
					usernameField.setText(cred.getUsername());
					passwordField.setText(cred.getPassword());

					for (Map.Entry<String, JCheckBox> entry : rightChks
							.entrySet()) {
						// The right's permission value is tested against the credential's bits
						// loaded into a fresh Flags.
						Integer permissionValue = rights.get(entry.getKey());
						boolean setVal = false;
						Flags flags = new Flags();
						flags.setBits(cred.getPermissions());
						if (flags.isSet(permissionValue))
							setVal = true;
						entry.getValue().setSelected(setVal);
					}
				}
			}
		});
	}
	@Override
	public JPanel createUserCard() {
		JPanel usersPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		JPanel formPanel = new JPanel(new SpringLayout());
		JPanel rightsPanel = new JPanel(new SpringLayout());

		List<String> usernames = new ArrayList<String>();

		for (UserCredential user : credentials) {
			usernames.add(user.getUsername());
		}

		userSelLabel = new JLabel("Users ", SwingConstants.TRAILING);
		formPanel.add(userSelLabel);
		userSelect = new JComboBox(usernames.toArray());
		formPanel.add(userSelect);
		usernameLabel = new JLabel("Username: ", SwingConstants.TRAILING);
		formPanel.add(usernameLabel);
		usernameField = new JTextField(10);
		usernameField.setMinimumSize(new Dimension(200, 24));
		usernameLabel.setLabelFor(usernameField);
		formPanel.add(usernameField);
		passwordLabel = new JLabel("Password: ", SwingConstants.TRAILING);
		formPanel.add(passwordLabel);
		passwordField = new JTextField(10);
		passwordField.setMinimumSize(new Dimension(200, 24));
		passwordLabel.setLabelFor(passwordField);
		formPanel.add(passwordField);

		for (Map.Entry<String, Integer> entry : rights.entrySet()) {
			JCheckBox tempCb = new JCheckBox(entry.getKey());
			rightsPanel.add(tempCb);
			rightChks.put(entry.getKey(), tempCb);
		}

		// Rights fill a two-column grid; with 5 rights 5 / 2 gives 2 rows, the odd count adds a
		// blank label and a third row, giving 6 cells for makeCompactGrid.
		int rightsrows = rights.size() / 2;
		if (rights.size() % 2 != 0) {
			rightsPanel.add(new JLabel());
			rightsrows++;
		}

		// 3 rows by 2 columns matches the six label and field components added above.
		SpringUtilities.makeCompactGrid(formPanel, 3, 2, 6, 6, 6, 6);

		if (isRoom)
			SpringUtilities.makeCompactGrid(rightsPanel, rightsrows, 2, 6, 6,
					6, 6);
		else
			SpringUtilities.makeCompactGrid(rightsPanel, rightsrows, 2, 6, 6,
					6, 6);

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		usersPanel.add(formPanel, c);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		usersPanel.add(rightsPanel, c);

		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		// An empty panel in row 2 sits below the form and rights panels.
		usersPanel.add(new JPanel(), c);

		return usersPanel;
	}
}
