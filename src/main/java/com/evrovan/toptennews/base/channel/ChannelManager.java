/*
 * Process-wide registry of the current channels, held twice: a TreeSet ordered by each channel's
 * order value and a HashMap keyed by name. setChannels replaces both together, and lookups go
 * through the map. resortChannels rebuilds the ordered set after orders change, then writes every
 * position back through AsyncDbOps. All public methods synchronize on the single instance.
 */
package com.evrovan.toptennews.base.channel;

import com.evrovan.toptennews.localdata.AsyncDbOps;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class ChannelManager {
	/**
	 * A compare result of 0 marks a duplicate in a TreeSet, so of two channels with equal order
	 * the set keeps only the first added, while the map still holds both.
	 */
	private SortedSet<Channel> channels = new TreeSet<Channel>(new Comparator<Object>(){
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByOrder((Channel)lhs, (Channel)rhs);
		}
		
		public int compareByOrder(Channel lhs, Channel rhs){
			return lhs.getOrder() - rhs.getOrder();
		}
	});

    private Map<String, Channel> channelsByName = new HashMap<String, Channel>();
	
	ChannelManager(){
	
	}

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance once
     * without explicit locking.
     */
    private static class InstanceHolder {
        private static ChannelManager instance = new ChannelManager();
    }

    public static ChannelManager getInstance() {
    	return InstanceHolder.instance;
    }

    public synchronized void setChannels(List<Channel> channels) {
        this.channels.clear();
        this.channelsByName.clear();
        for (Channel channel : channels) {
            // A later channel with the same name replaces the earlier one in the map.
            channelsByName.put(channel.getName(), channel);
            this.channels.add(channel);
        }
    }

    public synchronized boolean isChannelSubscribed(String name) {
        Channel channel = channelsByName.get(name);
        return channel != null && channel.isSubscribed();
    }
    
    /**
     * Returns null, not an empty array, when there are no channels; otherwise a new array in
     * ascending order.
     */
    public synchronized Channel[] getChannels(){
    	if(channels != null && channels.size() > 0){
    		Channel[] array = new Channel[channels.size()];
    		return channels.toArray(array);
    	}
    	return null;
    }
    
    /**
     * A TreeSet does not move elements whose order changed after insertion, so a fresh set is
     * filled to place them again.
     */
    public synchronized void resortChannels(){
    	SortedSet<Channel> sorted = new TreeSet<Channel>(new Comparator<Object>(){
    		@Override
    		public int compare(Object lhs, Object rhs) {
    			return compareByOrder((Channel)lhs, (Channel)rhs);
    		}
    		
    		public int compareByOrder(Channel lhs, Channel rhs){
    			return lhs.getOrder() - rhs.getOrder();
    		}
        });
    	sorted.addAll(channels);
    	channels = sorted;

        for (Channel channel : channels) {
            AsyncDbOps.updatePosition(channel.getName(), channel.getOrder());
        }
    }
    
    public synchronized int getChannelCount(){
    	return channels.size();
    }

    public synchronized Channel getChannel(String channelName) {
        return channelsByName.get(channelName);
    }
}
