package com.mibevia.client.ui.domain;

import com.mibevia.entities.SiteInfo;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Nodes must be SiteInfo: the root's sites are the groups and each group's sites are its
 * children. A plain site has a null sites list and is a leaf.
 */
public class ObjectTreeModel implements TreeModel{

	private EventListenerList listenerList = new EventListenerList();
	private SiteInfo root=null;
	@Override
	public void addTreeModelListener(TreeModelListener l) {

		listenerList.add(TreeModelListener.class, l);
	}

	@Override
	public Object getChild(Object parent, int index) {

		// Index must be within the parent's sites list.
		return ((SiteInfo) parent).sites.get(index);
	}

	@Override
	public int getChildCount(Object parent) {

		ArrayList<SiteInfo> sites = ((SiteInfo) parent).sites;
		return sites == null ? 0 : sites.size();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {

		// Returns -1 when the parent has no sites list or child is not in it.
		if(parent == null || ((SiteInfo) parent).sites == null)
			return -1;
		return ((SiteInfo) parent).sites.indexOf(child);
	}
	public void setRoot(SiteInfo root)
	{
		this.root=root;
	}
	@Override
	public Object getRoot() {

		return root;
	}

	@Override
	public boolean isLeaf(Object node) {

		// A group with no sites is shown as a leaf too.
		return getChildCount(node)==0;
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);

	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// In-place edits are not applied: sites and groups change through SiteManager's form,
		// which installs a new model afterwards.
	}

}
