/*
 * Presents a tree of NavTreeInfo nodes to Swing as a TreeModel, reading every child, count and
 * index straight from each node's child list. The root comes from setRoot or the public field, and
 * registered listeners are kept in an EventListenerList.
 */
package com.mibevia.client.ui.domain;

import com.mibevia.entities.NavTreeInfo;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class NavTreeModel implements TreeModel{

	private EventListenerList listenerList = new EventListenerList(); 
	public NavTreeInfo root=null;
	@Override
	public void addTreeModelListener(TreeModelListener l) {

		listenerList.add(TreeModelListener.class, l);
	}

	@Override
	public Object getChild(Object parent, int index) {

		 // Every method casts the node to NavTreeInfo, so another node type throws
		 // ClassCastException; index must lie within the child list.
		 return ((NavTreeInfo) parent).getChildren().get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		
		return ((NavTreeInfo) parent).getChildren().size();	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		
		// indexOf compares with equals and gives -1 when child is not in the parent's list.
		return ((NavTreeInfo) parent).getChildren().indexOf(child);
	}
	public void setRoot(NavTreeInfo root)
	{
		this.root=root;
	}
	@Override
	public Object getRoot() {
		
		return root;
	}

	@Override
	public boolean isLeaf(Object node) {

		// A node counts as a leaf exactly when its child list is empty.
		if(((NavTreeInfo)node).getChildren().size()==0)
			return true;
		
		return false;
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);  
		
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		
		
	}
	
}
