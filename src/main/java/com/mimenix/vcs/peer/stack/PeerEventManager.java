/*
 * Keeps, for each event class name, the set of peer addresses that announced they handle it.
 * update replaces a peer's whole set of entries from an EventInfo payload, remove drops all
 * entries of a peer that left, and getAddress answers dispatch lookups.
 */
package com.mimenix.vcs.peer.stack;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.util.Util;

public class PeerEventManager {
	
	static Logger logger = Logger.getLogger(PeerEventManager.class);
	
	// Put peer event to map
	Multimap<String, Address> events;
	
	public PeerEventManager() {
		// HashMultimap keeps a given event and address pair only once, so a repeated announcement
		// adds nothing.
		events = HashMultimap.create();
	}
	
	/**
	 * Matches are collected first and removed in a second loop, so the multimap is not changed
	 * while its key view is being walked. One address per event is enough, because a set holds
	 * addr at most once.
	 */
	public void remove(Address addr) {
		Map<String, Address> removeEvents = new HashMap<String, Address>();
		// Remove all events belong to this address
		Set<String> eventKeys = events.keySet();
		for (String event : eventKeys) {
			Collection<Address> addrs = events.get(event);
			if (addrs.size() > 0) {
				for (int i = 0; i < addrs.size(); i++) {
					Address address = (Address) addrs.toArray()[i];
					if (address.equals(addr)) {
						removeEvents.put(event, address);
					}
				}
			}
		}
		
		Set<String> removeEventKeys = removeEvents.keySet();
		
		for (String re : removeEventKeys) {
			Address address = removeEvents.get(re);
			events.remove(re, address);
		}
	}
	
	public void update(MsgHeader header, Message msg) {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Add Events");
		}
		try {
			// The old entries are removed only after the payload decodes. If decoding throws, the
			// peer's previous entries stay in place.
			EventInfo evtInfo = (EventInfo) Util.streamableFromByteBuffer(EventInfo.class, msg.getBuffer());
			// the peer's earlier events go once its new ones are read
			this.remove(header.getID().getAddress());
			if (evtInfo.getEvents().size() > 0) {
				for (int i = 0; i < evtInfo.getEvents().size(); i++) {
					String event = evtInfo.getEvents().get(i);
					logger.debug("EVENT NAME:" + event);
					events.put(event, header.getID().getAddress());
				}
			} else {
				logger.debug("Event is null");
			}
		} catch (Exception e) {
			e.printStackTrace(); 
			logger.error("Fail to read the events of:" + header.getID().getAddress(), e);
		}
	}
	
	/**
	 * Returns Guava's live view. For an unknown event it is empty rather than null, which is why
	 * the callers can test size() == 0.
	 */
	public Collection<Address> getAddress(String event) {
		return events.get(event);
	}
}
