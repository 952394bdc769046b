/*
 * A named folder or file resource with a location, a permission value and the cached searches tied
 * to it. It adds these to NamedResource, and its toString reports zero size, offset and transfer
 * type in the five-field form.
 */
package com.mibevia.resource;

import com.mibevia.entities.SearchInfoCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseResource extends NamedResource implements Serializable {

    String location;
    Integer permissions;
    List<SearchInfoCache> searches = new ArrayList<SearchInfoCache>();

    /**
     * The size passed to the parent is always 0, and permissions start at 0.
     */
    public BaseResource(String name, int resourceType, String location) {

	super(name, resourceType, 0l);
	this.location = location;
	// Replaces the list made by the field initializer with another empty list.
	this.searches = new ArrayList<SearchInfoCache>();
	this.permissions = 0;

    }

    public List<SearchInfoCache> getSearches() {
	return searches;
    }

    public void setSearches(List<SearchInfoCache> searches) {
	this.searches = searches;
    }

    public String getLocation() {
	return location;
    }

    public void setLocation(String location) {
	this.location = location;
    }

    @Override
    public String toString() {
	// The five-field form that NamedResource's string constructor parses, with size, offset and
	// transfer type all 0.
	return Integer.toString(resourceType) + ":" + name + ":0:0:0";
    }

    public Integer getRight() {
	return permissions;
    }

    public void setRights(Integer bits) {
	this.permissions = bits;
    }

    /**
     * Name, location and permissions, in that order, all as strings.
     */
    public String[] toArray() {
	return new String[] { name, location, Integer.toString(permissions) };
    }

    public void removeSearch(SearchInfoCache search) {
	searches.remove(search);
    }
}
