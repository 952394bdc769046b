package com.mibevia.managers;

import com.mibevia.interfaces.TileSortable;
import com.mibevia.interfaces.hasConnectionStatus;
import com.mibevia.interfaces.hasName;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;

//Base class for managers shown as internal frames
public abstract class AbstractManager extends JInternalFrame implements hasName, hasConnectionStatus, Comparable<AbstractManager>, TileSortable{
    
    //Name of the chat manager
    protected String name;
    
    //Channel representation of the client
    protected SocketChannel client;
    
    //The tier we want to create a manager for
    int tierType;
    
    //Most recent index this window was pulled up
    public int recentIndex = 0;
    
    //list of menu items to update
    public  List<StatusItems> connStatuses = new ArrayList<>();
    
    //COntainers of items that update different items
    //When client is connected/disconnected
    public Component startItem;
    public Component stopItem;
    public Component searchItem;
    
    
    //Constructor sets name and tiertype
    public AbstractManager(String name, int tierType) {
        //Set to internalFrame stuff
        super(name, true, true, true);
        // The name becomes the frame title, and the frame is resizable, closable and maximizable.
        // The name field is kept separately, so setObjName does not change the shown title.
        this.name = name;
        this.tierType = tierType;
    }
    
    //Must have a handler to start connection to server
    public abstract ActionListener getConnectionAction();
    
    //Must have a handler to stop connection to server
    public abstract ActionListener getDisconnectAction();
    
    //Method to get the client on this manager
    public SocketChannel getClient() {
        // Null until a client is assigned.
        return client;
    }
    
    //Method to set the client on this manager 
    public void setClient(SocketChannel client) {
        this.client = client;
    }

    //Method to get the name of the chat client
    @Override
    public String getObjName() {
        return name;
    }
    
    //Method to set the name of the chat client
    @Override
    public void setObjName(String name) {
        this.name = name;
    }
    
    //Getter for type of manager
    public int getTierType() {
        return tierType;
    }
    
    public abstract void handleDisconnect();
    
    //Method to be used to sort lists of AbstractMangers
    @Override
    public int compareTo(AbstractManager man) {
        //If the parsed manager is more recent then this is greater
        return Integer.compare(man.recentIndex, this.recentIndex);
    }
    
    //Method to get the most recent index
    @Override
    public int getMostRecentIndex() {
        return this.recentIndex;
    }
    
    //Method to set the most recent index
    @Override
    public void setMostRecentIndex(int recentIndex) {
        // A higher index means more recently shown, and compareTo sorts such managers first. For
        // example, index 5 comes before index 2.
        this.recentIndex=recentIndex;
    }
    
    //Add to the conn Statuses
    public void addConnStatuses(StatusItems items) {
        connStatuses.add(items);
    }
    
    //Update the conn Statuses
    public void updateConnStatuses(boolean status) {
        // Applies the same status to every registered pair; with no pairs registered nothing
        // changes.
        for(StatusItems item: connStatuses) {
            item.setConnected(status);
        }
    }
    
    //generic container class for holding status menuitms affects
    public class StatusItems {
        /**
         * Inner class, so each instance needs an enclosing AbstractManager to create it.
         */
        public Component start;
        public Component stop;
        
        public StatusItems(Component start, Component stop) {
            this.start = start;
            this.stop = stop;
        }

        public Component getStart() {
            return start;
        }

        public void setStart(Component start) {
            this.start = start;
        }

        public Component getStop() {
            return stop;
        }

        public void setStop(Component stop) {
            this.stop = stop;
        }
        
        /**
         * After this call start and stop are always in opposite enabled states. Both must be
         * non-null or setEnabled throws.
         */
        public void setConnected(boolean started) {
            //enable stop and disable start
            start.setEnabled(!started);
            stop.setEnabled(started);
        }
    }
}
