/*
 * A secured resource that serves files on ports handed out from an inclusive range. portMap
 * records each port in the range as in use (true) or free (false). resetPortRangeMap marks them
 * all free, and getUsePort claims the lowest free one. The timeout and maximum user count are
 * stored here only.
 */
package com.mibevia.resource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SecuredFileResource extends SecuredResource implements Serializable {
    int timeout, maxUsers, portRangeStart, portRangeEnd;
    Map<Integer, Boolean> portMap;

    public SecuredFileResource(String name, String description, int port, int portRangeStart, int portRangeEnd, int timeout, int maxUsers) {
	super(name, description, port);
	this.timeout = timeout;
	this.maxUsers = maxUsers;
	this.portRangeStart = portRangeStart;
	this.portRangeEnd = portRangeEnd;
	// The map must exist before resetPortRangeMap fills it with every port in the range as free.
	this.portMap = new HashMap<Integer, Boolean>();
	resetPortRangeMap();
    }

    public int getMaxUsers() {
	return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
	this.maxUsers = maxUsers;
    }

    public int getTimeout() {
	return timeout;
    }

    public void setTimeout(int timeout) {
	this.timeout = timeout;
    }
    
    /**
     * true marks the port as in use.
     */
    public void setPortStatus(int port, boolean isWait) {
	this.portMap.put(port, isWait);
    }
    
    public boolean getPortStatus(int port) {
	// A port that has no entry gives null, and unboxing it throws NullPointerException.
	return portMap.get(port);
    }

    public int getPortRangeStart() {
	return portRangeStart;
    }

    public void setPortRangeStart(int portRangeStart) {
	this.portRangeStart = portRangeStart;
    }

    public int getPortRangeEnd() {
	return portRangeEnd;
    }

    public void setPortRangeEnd(int portRangeEnd) {
	this.portRangeEnd = portRangeEnd;
    }
    
    /**
     * Only ports in the current range are reset. Entries left from an earlier, wider range stay in
     * the map unchanged.
     */
    public void resetPortRangeMap() {
	for (int i = portRangeStart; i <= portRangeEnd; i++) {
	    portMap.put(i, false);
	}
    }
    
    // Marks the lowest free port in the range as taken; throws if every port is taken
    public int getUsePort() {
	boolean found = false;
	int useport = -1;
	// The loop body runs at most once, because when nothing is found the throw ends it. An empty
	// range, where start is greater than end, throws at once. For example, with range 5000-5002
	// and 5000 in use, the result is 5001.
	while (!found) {
	    for (int i = getPortRangeStart(); i <= getPortRangeEnd() ; i++) {
		if (!getPortStatus(i)) {
		    setPortStatus(i, true);
		    useport = i;
		    found = true;
		    break;
		}
	    }
	    if (!found)
		throw new IllegalArgumentException("No free port in " + getPortRangeStart() + "-" + getPortRangeEnd());
	}
	return useport;
    }


}
