/*
 * Describes a connection site and doubles as a node in a three-level tree: a root holds groups,
 * and each group holds sites. Only root and group nodes get a sites list, and only the root points
 * root at itself. Group-level and tree-wide methods therefore work only when called on a node
 * whose root is set. Sites are found by group name and added to that group's list, and a site can
 * also be built from an advertisement.
 */
package com.mibevia.entities;

import com.mibevia.messages.AdvertItem;
import com.mibevia.resource.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class SiteInfo implements Serializable{

	public ArrayList<SiteInfo>	sites;
	public String groupName;
	public String name;
	public String host;
	public int port;
	public boolean isGroup;
	public boolean isRoot;
	public boolean isActive;
	public SiteInfo root;
	public UserInfo user;
	public String nickname;
	public String loginType;
	public boolean autoConnect;

	public SiteInfo(UserInfo user,String groupName, String name, String nickname, String host, int port, boolean isGroup, boolean isRoot, boolean isActive,String loginType,boolean autoConnect){
		this.user = user;
		this.groupName= groupName;
		this.name = name;
		this.nickname = nickname;
		this.host = host;
		this.port = port;
		this.isGroup = isGroup;
		this.isRoot  = isRoot;
		// Plain sites keep sites and root null unless they are assigned later.
		if( isGroup || isRoot) this.sites = new ArrayList<SiteInfo>();
		if( isRoot) this.root = this;
		this.isActive = isActive;
		this.loginType = loginType;
		this.autoConnect = autoConnect;
	}


	public SiteInfo(UserInfo user,String groupName, String name, String nickname,
			String host, int port, boolean isGroup, boolean isRoot,
			boolean isActive, boolean autoConnect) {
		this.user = user;
		this.groupName= groupName;
		this.name = name;
		this.nickname = nickname;
		this.host = host;
		this.port = port;
		this.isGroup = isGroup;
		this.isRoot  = isRoot;
		if( isGroup || isRoot) this.sites = new ArrayList<SiteInfo>();
		if( isRoot) this.root = this;
		this.isActive = isActive;
		// Same as the other constructor, except that no login type is given.
		this.loginType = "";
		this.autoConnect = autoConnect;
	}


	public SiteInfo(AdvertItem ad) {
		this.user = new UserInfo();
		this.loginType= ad.getLoginType();
		this.user.setUsername(ad.getUsername());
		this.user.setPassword(ad.getPassword());
		// The advertised host and port are also copied into the user record.
		this.user.setIpaddress(ad.getHost());
		this.user.setPort(ad.getPort());
		this.user.setNickName("");
		
		this.host = ad.getHost();
		this.port = ad.getPort();
		this.groupName = "Default";
		// Username "user1" and host "host1" give the name "user1 on host1".
		this.name = ad.getUsername() + " on " + ad.getHost();
		this.isGroup = false;
		this.isRoot = false;
		this.isActive = true;
		this.nickname = "";
		this.autoConnect = false;
	}


	/**
	 * Copies every field except sites and root. The UserInfo reference is shared, not cloned, so
	 * later edits to the user show in both.
	 */
	public void SetValues(SiteInfo site) {
		this.loginType = site.loginType;
		this.user = site.user;
		this.groupName = site.groupName;
		this.name = site.name;
		this.nickname = site.nickname;
		this.host = site.host;
		this.port = site.port;
		this.isGroup = site.isGroup;
		this.isRoot = site.isRoot;
		this.isActive = site.isActive;
		this.autoConnect = site.autoConnect;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickName) {
		this.nickname = nickName;
	}
	public ArrayList<SiteInfo> getGroups() {
		// Works only when root is set; the groups are the root's direct sites.
		return root.getSites();
	}

	public SiteInfo getGroupByName(String name){
		for( SiteInfo group : this.getGroups()){
			// Names must match exactly, including case, and the first match wins.
			if( group.getName().equals(name))
				return group;
		}
		return null;
	}

	public SiteInfo getRoot() {
		return root;
	}

	public SiteInfo createGroup(String name){
		// A group node has an empty user, no host, port 0 and no login type, and it is inactive.
		SiteInfo site = new SiteInfo(new UserInfo(), name,name,"","",0,true,false,false,"",false);
		this.root.sites.add(site);
		return site;

	}

	public void addSite(String groupName, SiteInfo site){
		// A group with this name must already exist under the root.
		SiteInfo group = root.getGroupByName(groupName);
		group.sites.add(site);
	}
	public void removeSite(SiteInfo site){
		// Removes the site only from this node's own list, not from any other group.
		this.sites.remove(site);
	}
	public ArrayList<SiteInfo> getSites() {
		return sites;
	}


	@Override
	public String toString() {
		return this.name;
	}

	public String getGroupName() {
		return groupName;
	}


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHost() {
		return this.host;
	}
	public int getPort() {
		return this.port;
	}
	public boolean getIsGroup() {
		return this.isGroup;
	}
	public boolean getIsRoot() {
		return this.isRoot;
	}
	public UserInfo getUser() {
		return this.user;
	}
	public void setUser(UserInfo user) {
		this.user = user;
	}
}
