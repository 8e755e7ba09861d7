/*
 * Holds the event class names one node handles, written as an int count followed by each name in
 * modified UTF-8, and read back in that order.
 */
package com.mimenix.vcs.peer.stack;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

import org.jgroups.util.Streamable;

/**
 * The event class names that the started bundles of one node handle.
 */
public class EventInfo implements Streamable {
	ArrayList<String> events = new ArrayList<String>();

	public void addEvent(String event) {
		events.add(event);
	}

	public ArrayList<String> getEvents() {
		return events;
	}

	public void writeTo(DataOutput out) throws Exception {
		out.writeInt(events.size());
		for (String event : events) {
			out.writeUTF(event);
		}
	}

	public void readFrom(DataInput in) throws Exception {
		// Clearing first means a reused instance holds only what was read; a count of zero or less
		// reads no names.
		events.clear();
		for (int i = in.readInt(); i > 0; i--) {
			events.add(in.readUTF());
		}
	}
}
