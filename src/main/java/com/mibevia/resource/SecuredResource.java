/*
 * Models a server, chat room or similar secured node: it keeps login credentials with their
 * display info, address bans, the users currently online, and a list of per-user resource holders
 * whose shared resources are looked up by principal username. Credentials are checked by
 * validateUser and validatePrincipal. Online users enter through loginUser and leave through the
 * remove methods. removeUserFromRoom reaches into the rooms held in serverResources, which it
 * casts to SecuredResource. Because userInfos is transient it comes back null after Java
 * deserialization, so the methods that read it check for null first and loginUser recreates it.
 */
package com.mibevia.resource;

import com.mibevia.entities.AddressBanInfo;
import com.mibevia.entities.SearchInfoCache;
import com.mibevia.enums.ChatOperations;
import com.mibevia.enums.ChatUserType;
import com.mibevia.enums.Flags;
import com.mibevia.enums.LoginTypes;
import com.mibevia.messages.AdvertItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//this can be server, chatroom or user, if its server it will contain names of all chatrooms
public class SecuredResource  extends UserBaseResource implements Serializable
{
    /**
     * Port number supplied only by the description-and-port constructor; the other constructors
     * leave it at 0.
     */
    int port;
    String description;
    /**
     * Enclosing resource, such as the server that holds a room; only assigned through setParent or
     * direct field access.
     */
    public SecuredResource parent;
    /**
     * Becomes true only through the constructor that takes a principal credential.
     */
    boolean isRoom = false;
    boolean allowGuest = true;
    boolean isAutoStart = false;
    public List<UserCredential> credentials = new ArrayList<>();
    /**
     * Transient, so Java serialization skips it and it comes back null; the null checks in the
     * readers and the re-creation in loginUser depend on this.
     */
    transient List<UserInfo> userInfos=new ArrayList<>();//online only                                                         
    /**
     * Per-user resource holders. removeUserFromRoom casts every entry here to SecuredResource. The
     * lookup methods compare either the entry's own name or its principal's username, depending on
     * the method.
     */
    public List<UserBaseResource> serverResources=new ArrayList<>();
    public List<AddressBanInfo> bansList=new ArrayList<>();
    /**
     * Display entries for credential names, filled by addCredInfo; a lookup returns the first
     * entry whose name matches.
     */
    List<UserCredInfoItem> userCredInfo = new ArrayList<>();
    
    public SecuredResource(String name)
    {
        super(name);
        userInfos=new ArrayList<>();
    }
    
    public SecuredResource(String name, String description, int port) 
    {
        super(name);
        this.description = description;
        this.port = port;
        userInfos=new ArrayList<>();
    }

    /**
     * Starts the credential list with the given principal as its only entry and marks the resource
     * as a room.
     */
    public SecuredResource(String name,String description, UserCredential principal) 
    {
        super(name);
        this.description = description;
        credentials = new ArrayList<>();
        credentials.add(principal);
        userInfos=new ArrayList<>();
        isRoom = true;
    }

    public boolean isAutoStart() {
        return isAutoStart;
    }

    public void setAutoStart(boolean isAutoStart) {
        this.isAutoStart = isAutoStart;
    }

    public List<UserCredInfoItem> getUserCredInfo() {
        return userCredInfo;
    }

    public void setUserCredInfo(List<UserCredInfoItem> userCredInfo) {
        this.userCredInfo = userCredInfo;
    }
    
    public void addCredInfo(String cred, String title, String icon, int order) {
        userCredInfo.add(new UserCredInfoItem(cred, title, icon, order));
    }
    
    /**
     * Linear search that returns null when no entry has that name.
     */
    public UserCredInfoItem getUserCredInfoByName(String credName) {
        for(UserCredInfoItem aItem:userCredInfo) {
            if(aItem.getCredName().equals(credName))
                return aItem;
        }
        return null;
    }

    public List<AddressBanInfo> getBansList() {
        return bansList;
    }

    public void setBansList(List<AddressBanInfo> bansList) {
        this.bansList = bansList;
    }
    public void addBan(AddressBanInfo ban) {
        bansList.add(ban);
    }

    public void removeBan(AddressBanInfo ban) {
        bansList.remove(ban);
    }
    
    public boolean bansContains(String ipaddress) {
        for(AddressBanInfo aban:bansList) {
            if(ipaddress.contains(aban.getIpAddr()))
                return true;
        }
        return false;
    }

    /**
     * Compares nicknames exactly and case-sensitively against online users only; gives false when
     * the list is null or empty.
     */
    public boolean nickNameExists(String nickname) {
        if (userInfos != null)
        {
            for(UserInfo auser:userInfos) {
                if(auser.getNickName().equals(nickname))
                    return true;
            }
        }
        return false;
    }
    /**
     * Adds a Guest credential whose flags, built from ChatOperations ordinals, hold the three
     * basic room operations of addGuestCred plus ManageRoom, ManageSetRoom, Kick and Ban. Calling
     * it together with addGuestCred, or twice, leaves duplicate Guest entries, and getCredByName
     * then returns the first of them.
     */
    public void addServerGuestCred() {
        Flags flags=new Flags();
        flags.set(ChatOperations.ChatRoomMessage.ordinal());
        flags.set(ChatOperations.JoinRoom.ordinal());
        flags.set(ChatOperations.GetSelfRoomFileAds.ordinal());        
        flags.set(ChatOperations.ManageRoom.ordinal());        
        flags.set(ChatOperations.ManageSetRoom.ordinal());        
        flags.set(ChatOperations.Kick.ordinal());        
        flags.set(ChatOperations.Ban.ordinal());                
        credentials.add(new UserCredential(LoginTypes.Guest, "Guest", "Guest", flags.getBits()));
        
        // Order 2 sets where this item sorts by compareTo among the other credential info items.
        addCredInfo("Guest", "Guest", "user_green",2);
    }
    
    /**
     * Guest credential limited to sending room messages, joining rooms and GetSelfRoomFileAds.
     */
    public void addGuestCred() {
        Flags flags=new Flags();
        flags.set(ChatOperations.ChatRoomMessage.ordinal());
        flags.set(ChatOperations.JoinRoom.ordinal());
        flags.set(ChatOperations.GetSelfRoomFileAds.ordinal());  
        credentials.add(new UserCredential(LoginTypes.Guest, "Guest", "Guest", flags.getBits()));
        addCredInfo("Guest", "Guest", "user_green",2);
    }
    
    public SecuredResource getParent() {
        return parent;
    }

    public void setParent(SecuredResource parent) {
        this.parent = parent;
    }
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAllowGuest() {
        return allowGuest;
    }

    public void setAllowGuest(boolean allowGuest) {
        this.allowGuest = allowGuest;
    }

    public List<UserCredential> getCredentials() {
        return credentials;
    }

    public void setCredentials(List<UserCredential> credentials) {
        this.credentials = credentials;
    }
    public void addCredential(UserCredential cred) {
        credentials.add(cred);
    }
    
    /**
     * Looks up the first credential with that username; when none exists, remove receives null and
     * the list stays unchanged.
     */
    public void removeCredential(String username) {
        UserCredential tempCred=getCredByName(username);
        credentials.remove(tempCred);
    }

    public void clearUserInfos() {
        if (userInfos != null)
            userInfos.clear();
    }
    
    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<UserInfo> userInfos) {
        this.userInfos = userInfos;
    }    

    /**
     * Removes every online entry whose nickname matches the given user's, not only the first. The
     * index advances only when nothing was removed, because a removal shifts the next element into
     * the current slot. The given UserInfo itself need not be in the list.
     */
    public void removeUserInfo(UserInfo userInfo) 
    {
        for(int i=0;userInfos!=null && i<userInfos.size();) {
            UserInfo selUser=userInfos.get(i);
            if(selUser.getNickName().equals(userInfo.getNickName()))
                userInfos.remove(selUser);
            else
                i++;
        }
    }
    
    /**
     * For each room the user holds a credential in, finds the server resources with that room's
     * name and removes the user from each by nickname. Each entry of serverResources is cast to
     * SecuredResource here.
     */
    public void removeUserFromRoom(UserInfo userInfo) {
        for(Map.Entry<String,String> entry: userInfo.getRoomCreds().entrySet()) {
            //find roombyname
            for(UserBaseResource ubr:serverResources) {
                SecuredResource iterroom=(SecuredResource)ubr;
                if(entry.getKey().equals(iterroom.getName())) {
                    iterroom.removeUserInfo(userInfo);
                }
            }            
        } 
    }
    public UserInfo getUserInfoByName(String nickname) 
    {
        if (userInfos != null)
        {
            Iterator<UserInfo> iter = userInfos.iterator();
            while (iter.hasNext()) 
            {
                UserInfo user = iter.next();
                if (user.getNickName().equals(nickname)) {
                    return user;
                }
            }
        }
        return null;
    }
    
    /**
     * Matches on usedIpaddress, the address used to log in, unlike getUserInfoConnCount, which
     * matches ipaddress. Returns an empty list when nothing matches, never null.
     */
    public List<UserInfo> getUserInfosByIpAddress(String ipAddress) 
    {
        List<UserInfo> banList=new ArrayList<>();
        if (userInfos != null)
        {
            for (UserInfo user :userInfos)
            {
               if(user.usedIpaddress.equals(ipAddress)) {
                   banList.add(user);
               }
            }
        }
        return banList;
    }
    
    /**
     * Returns ChatUserType.FILE when the online user has at least one ad stored under this
     * resource's name. Otherwise it returns ChatUserType.REGULAR, also for unknown nicknames.
     */
    public Integer getChatUserTypeByName(String nickname) {
        UserInfo selRoomUserInfo=getUserInfoByName(nickname);
        if(selRoomUserInfo!=null) {                    
            List<AdvertItem> sellRoomUserAd=selRoomUserInfo.getAdByName(this.getName());
            if(sellRoomUserAd!=null && sellRoomUserAd.size()>0)
                return ChatUserType.FILE;
        }
        return ChatUserType.REGULAR;
    }
    
    /**
     * Removes only the first matching nickname and returns at once, so the index-based loop never
     * runs on after a removal.
     */
    public void removeUserInfoByName(String nickname) {
        if (userInfos != null)
        { 
            for (int i = 0; i < userInfos.size(); i++) {                
                if (userInfos.get(i).getNickName().equals(nickname)) {
                    userInfos.remove(i);
                    return;
                }
            }
        }
    }
    
    
    public UserCredential getCredByName(String name) {
        for(UserCredential cred:credentials) {
            if(cred.getUsername().equals(name)) {
                return cred;
            }
        }
        return null;
    }
    public List<UserBaseResource> getServerResources() {
        return serverResources;
    }

    public void setServerResources(List<UserBaseResource> serverResources) {
        this.serverResources = serverResources;
    }

    /**
     * Counts online users whose ipaddress equals the argument, e.g. three sessions from one
     * address give 3.
     */
    public int getUserInfoConnCount(String ipaddress) 
    {
        int count = 0;
        if (userInfos != null)
        {
            for (UserInfo user : userInfos) 
            {
                if (user.getIpaddress().equals(ipaddress)) {
                    count++;
                }
            }
        }
        return count;
    }
    
    
    /**
     * Only the first credential with that username is considered: a wrong password returns null at
     * once, without checking later entries of the same name. Returns the matching credential or
     * null.
     */
    public UserCredential validateUser(String username,String password)
    {

        for(UserCredential cred:credentials) 
        {            
            if(username.equals(cred.getUsername())) 
            {
                if(password.equals(cred.getPassword()))
                    return cred;
                else 
                {
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * True only when the first credential matching both username and password has the Owner login
     * type; a match of any other type returns false immediately.
     */
    public boolean validatePrincipal(String username,String password) 
    {
        for(UserCredential cred:credentials) 
        {
            if(username.equals(cred.getUsername())&&password.equals(cred.getPassword())) 
            {
                if(cred.getLoginType().equals(LoginTypes.Owner))
                    return true;
                else 
                    return false;
            }
        }
        return false;
    }

    

    /**
     * Finds the holder by principal username, so one must already exist in serverResources. The
     * resource is appended to that holder, which is added again only if the list does not already
     * contain it.
     */
    public void addResource(String username,BaseResource resource) {
        UserBaseResource ubr=findUserBaseRes(username);
        ubr.addResource(resource);
        addResource(ubr);
    }
    
    /**
     * Uses contains, so adding the same holder twice keeps a single entry.
     */
    public void addResource(UserBaseResource ubr) {
        if(!serverResources.contains(ubr))
            serverResources.add(ubr);
    }
    
    /**
     * Removes all entries whose own name equals the argument; as in removeUserInfo, the index
     * stays put after a removal so the shifted element is still checked.
     */
    public void removeResourceByUsername(String username) {
        for(int i=0;i<serverResources.size();) {
            UserBaseResource ubr=serverResources.get(i);
            if(ubr.getName().equals(username)) {
                serverResources.remove(i);
            }
            else
                i++;
        }
    }
    
    public  UserBaseResource getSrvrResourceByName(String name) {
        for(UserBaseResource rec:serverResources) {
            if(rec.getName().equals(name)) {
                return rec;
            }
        }
        return null;
    }
    
    /**
     * Removes the first entry with that name and returns straight away, so the for-each loop never
     * continues over the changed list.
     */
    public void removeSrvrResourceByName(String name) {
        for(UserBaseResource rec:serverResources) {
            if(rec.getName().equals(name)) {
                serverResources.remove(rec);
                return;
            }
        }
        return ;
    }
    
    
    /**
     * Matches on the principal's username rather than the holder's own name, so every entry needs
     * a principal; returns null when none matches.
     */
    public UserBaseResource findUserBaseRes(String user)
    {
        for(UserBaseResource ubr: serverResources) {
            if(ubr.getPrinicipal().getUsername().equals(user))
            {
                return ubr;
            }
        }
        return null;
    }
    
    /**
     * Expects the user's holder to exist. When the resource name is absent, remove receives null
     * and the list stays unchanged.
     */
    public void removeResource(String user, String resName)
    {
        UserBaseResource nr = findUserBaseRes(user);
        BaseResource br = findUserBaseRes(user).getResourceByName(resName);
        nr.resources.remove(br);
    }
    
    public BaseResource findResource(String resourceName,String user)  
    {
        
        UserBaseResource res=findUserBaseRes(user);  
        if(res!=null)
            return res.getResourceByName(resourceName);
        else
            return null;
    }
    
    /**
     * Returns the resources of the first holder whose principal matches, or an empty list when
     * none matches.
     */
    public List<NamedResource> getAvailableResources(String username) 
    {
        List<NamedResource> validResources=new ArrayList<>();
        for(UserBaseResource userres:serverResources) {
            if(userres.getPrinicipal().getUsername().equals(username)) {
                for(BaseResource baseres:userres.getResources()) {
                    validResources.add(baseres);                    
                }
                return validResources;
            }
        }
        return validResources;
    }
    
    /**
     * Gathers the cached searches with exactly the given media type, across all resources of the
     * first matching holder.
     */
    public List<SearchInfoCache> getAvailableResources(String username,int mediaType) {
        List<SearchInfoCache> validSearches=new ArrayList<>();
        for(UserBaseResource userres:serverResources) {
            if(userres.getPrinicipal().getUsername().equals(username)) {
                for(BaseResource baseres:userres.getResources()) {
                    for(SearchInfoCache searchInfo:baseres.getSearches()) {
                        if(searchInfo.getMediaType()==mediaType) {
                            validSearches.add(searchInfo);
                        }
                    }
                }
                return validSearches;
            }
        }
        return validSearches;
    }
    
    /**
     * Null both when no holder matches and when the matching holder has no resource named share.
     */
    public NamedResource getAvailableResourceByName(String username,String share) {
        for(UserBaseResource userres:serverResources) {
            if(userres.getPrinicipal().getUsername().equals(username)) {
                for(BaseResource baseres:userres.getResources()) {
                    if(baseres.getName().equals(share)) {
                        return baseres;   
                    }
                }
                return null;
            }
        }
        return null;
    }
    
    public List<String> getAvailableResourceNames(String username) {
        List<String> validResources=new ArrayList<>();
        for(UserBaseResource userres:serverResources) {
            if(userres.getPrinicipal().getUsername().equals(username)) {
                for(BaseResource baseres:userres.getResources()) {
                    validResources.add(baseres.getName());                    
                }
                return validResources;
            }
        }
        return validResources;
    }
    
    /**
     * Recreates the list when it is null, as after deserialization, then appends without checking
     * for duplicate nicknames; nickNameExists can be called first for that.
     */
    public void loginUser(UserInfo newUser) 
    {
       
        if (userInfos == null) 
        {
            userInfos=new ArrayList<>();
        }
        userInfos.add(newUser);
    }
    
    
    
}
