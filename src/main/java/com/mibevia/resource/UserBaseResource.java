/*
 * Holds a named list of BaseResource objects owned by one principal credential. SecuredResource
 * keeps these holders and finds them either by name or by the principal's username.
 */
package com.mibevia.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserBaseResource implements Serializable {
    int resourceType;
    String name;
    UserCredential prinicipal;
    /**
     * Assigned again by the constructor; setResources replaces it with the caller's own list.
     */
    List<BaseResource> resources=new ArrayList<>();

    public UserBaseResource(String name) {
        this.name = name;
        resources = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BaseResource> getResources() {
        return resources;
    }

    public void setResources(List<BaseResource> resources) {
        this.resources = resources;
    }

    public void addResource(BaseResource res) {
        resources.add(res);
    }

    public UserCredential getPrinicipal() {
        return prinicipal;
    }

    public void setPrinicipal(UserCredential prinicipal) {
        this.prinicipal = prinicipal;
    }

    /**
     * Uses Objects.equals, so a null argument matches a resource whose name is null; returns the
     * first match or null.
     */
    public BaseResource getResourceByName(String msgbody) 
    {
        for (BaseResource roomiter : resources) 
        {
            if (Objects.equals(roomiter.getName(), msgbody)) {
                return roomiter;
            }
        }
        return null;
    }
    
}
