package com.mibevia.client.managers.client.components;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * List cell that shows the value's text with the icon mapped to that value, or no icon when the
 * map has none. The map is kept by reference, so later entries show on the next repaint.
 */
public class IconListRenderer extends DefaultListCellRenderer {
	Map<Object, Icon> icons;

	public IconListRenderer(Map<Object, Icon> icons) {
		this.icons = icons;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		label.setIcon(icons.get(value));
		return label;
	}
}
