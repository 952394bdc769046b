/*
 * Builds the navigation tree: a root node whose direct children are group folders, each holding
 * items tied to a manager and a site. Every node reaches the root through its root field, which
 * the constructor fills only for the root itself, so other nodes need setRoot before any group
 * lookup is used. Group lookups scan only the root's direct children, and site lookups compare
 * sites by reference within one group. A node takes its name from its manager when one is
 * attached.
 */
package com.mibevia.entities;

import com.mibevia.enums.IconType;
import com.mibevia.enums.NavType;
import com.mibevia.managers.AbstractManager;

import java.util.ArrayList;
import java.util.List;

public class NavTreeInfo {
	public NavTreeInfo root;
	NavType itemType;
	IconType iconType;
	AbstractManager frame;
	List<NavTreeInfo> children;
	String name;
	SiteInfo site;
	boolean isRoot;
	boolean isGroup;
	
	public SiteInfo getSite() {
		return site;
	}
	public void setSite(SiteInfo site) {
		this.site = site;
	}
	public NavTreeInfo(NavType itemType, IconType iconType, String name, AbstractManager frame, SiteInfo site, boolean isRoot, boolean isGroup){		
		this.itemType = itemType;
		this.iconType = iconType;
		this.name = name;
		this.frame = frame;
		this.isRoot = isRoot;
		this.isGroup = isGroup;
		if(isRoot)
			root = this;
		this.site = site;
		children = new ArrayList<NavTreeInfo>();
	}
	
	// Index of the "add item" entry, so new children go before it; 0 if there is none
	public int findAddItemIdx(){
		for(NavTreeInfo child : children){
			if( child.getIconType() == IconType.ADD_ITEM){
				return children.indexOf(child);
			}
		}
		return 0;
	}
	
	/**
	 * With children [A, B, add-item] the index is 2, so the new child lands between B and the
	 * add-item entry.
	 */
	public void addChild(NavTreeInfo child){
		int addIdx = findAddItemIdx();
		this.children.add(addIdx, child);
	}
	
	public NavTreeInfo findChildByManager(AbstractManager frame){
		NavTreeInfo ret = null;
		for( NavTreeInfo child : children)
			if( child.getFrame() == frame){
				ret = child;
				break;
			}
		return ret;
	}
	
	public NavTreeInfo getGroupByType(NavType type){
		NavTreeInfo ret = null;
		// Returns the first group of the given type, or null when there is none.
		for( NavTreeInfo child : this.root.getChildren())
			if( child.isGroup && child.getItemType() == type){
				ret = child;
				break;
			}
		return ret;
	}
	
	/**
	 * Get-or-create: a second call with the same type returns the existing folder and ignores the
	 * new name.
	 */
	public NavTreeInfo createCheckedGroup(NavType navType, String name){
		NavTreeInfo navItem = root.getGroupByType(navType);
		if( navItem == null){
			navItem = new NavTreeInfo(navType, IconType.FOLDER, name, null, null, false, true);
			root.addGroupItem(navItem);
		}
		return navItem;
	}

	public AbstractManager getManagerBySite(NavType navType, SiteInfo site) {
		NavTreeInfo navItem = root.getGroupByType(navType);
		// The group of this type must already exist. Sites are matched by reference, so an equal
		// but separate SiteInfo is not found.
		for( NavTreeInfo navChild : navItem.getChildren()){
			if ( navChild.site == site)
				return navChild.frame;
		}
		return null;
	}

	public NavTreeInfo getNavTreeItemBySite(NavType navType, SiteInfo site) {
		NavTreeInfo navItem = root.getGroupByType(navType);
		for( NavTreeInfo navChild : navItem.getChildren()){
			if ( navChild.site == site)
				return navChild;
		}
		return null;
	}

	public IconType getIconType() {
		return iconType;
	}
	public void setIconType(IconType iconType) {
		this.iconType = iconType;
	}
	public void addGroupItem(NavTreeInfo item){
		// Appends at the end, unlike addChild, so a group can end up after the add-item entry.
		this.root.children.add(item);
	}
	public NavTreeInfo getRoot() {
		return root;
	}
	public void setRoot(NavTreeInfo root) {
		this.root = root;
	}
	public boolean isGroup() {
		return isGroup;
	}
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
	
	public String getName() {
		// Without a manager the stored name is used. With one, reads and writes go to the
		// manager's object name and this field stays unchanged.
		if( frame == null){
			return name;
		}		
		return frame.getObjName();
	}
	
	public void setName(String name) {
		if( frame == null)
			this.name = name;
		else
			frame.setObjName(name);
	}
	public NavType getItemType() {
		return itemType;
	}
	public void setItemType(NavType itemType) {
		this.itemType = itemType;
	}
	public AbstractManager getFrame() {
		return frame;
	}
	public void setFrame(AbstractManager frame) {
		this.frame = frame;
	}
	public List<NavTreeInfo>	 getChildren() {
		return children;
	}
	public void removeChild(NavTreeInfo infoObj){
		this.children.remove(infoObj);
	}
	public void setChildren(List<NavTreeInfo> children) {
		this.children = children;
	}
	@Override
	public String toString() {
		return this.getName();
	}
	public boolean isRoot() {
		return isRoot;
	}
	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
	
}
