package com.mimenix.vcs.peer.stack;

import com.mimenix.vcs.event.Event;

import java.util.Date;

import org.jgroups.Address;

/**
 * An event sent to another node whose result has not come back yet.
 */
public class Entry {
	Event event;
	Address destAddr;
	long id;
	Date created_at = new Date();

	public Entry(Event event, Address destAddr, long id) {
		this.event = event;
		this.destAddr = destAddr;
		this.id = id;
	}

	public Event getEvent() {
		return event;
	}

	public Address getDestAddr() {
		return destAddr;
	}

	public Date getCreatedTime() {
		return created_at;
	}
}
