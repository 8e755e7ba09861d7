/*
 * Identifies one peer message by the sender's address and a sequence number, and writes itself in
 * JGroups Streamable form: the address through Util, then the id as one long, read back in that
 * order.
 */
package com.mimenix.vcs.peer.stack;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.concurrent.atomic.AtomicLong;

import org.jgroups.Address;
import org.jgroups.util.Streamable;
import org.jgroups.util.Util;

/**
 * Identifies one peer message: the sender's address and a number from this node's counter.
 */
public class ClusterID implements Streamable {
	/**
	 * A single counter is shared by every ClusterID, so create hands out 0, 1, 2 … whatever the
	 * address.
	 */
	static final AtomicLong counter = new AtomicLong(0);

	Address address;
	long id;

	public ClusterID() {
	}

	public ClusterID(Address address, long id) {
		this.address = address;
		this.id = id;
	}

	public static ClusterID create(Address address) {
		return new ClusterID(address, counter.getAndIncrement());
	}

	public Long getId() {
		return id;
	}

	public Address getAddress() {
		return address;
	}

	public int size() {
		// This matches writeTo: the address's written size plus 8 bytes for the long id.
		return Util.size(address) + 8;
	}

	public void writeTo(DataOutput out) throws Exception {
		Util.writeAddress(address, out);
		out.writeLong(id);
	}

	public void readFrom(DataInput in) throws Exception {
		address = Util.readAddress(in);
		id = in.readLong();
	}
}
