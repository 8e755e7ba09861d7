/*
 * Carries the fields a peer message needs beside its payload: message type, sync type, a cluster
 * id, an event class name and, only for EXECUTE, the target peer's address. writeTo and readFrom
 * use the same field order: type, sync type, id, name length, name bytes, then the address only
 * when the type is EXECUTE. size gives the byte count of that layout.
 */
package com.mimenix.vcs.peer.stack;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Header;
import org.jgroups.util.Streamable;
import org.jgroups.util.Util;

public class MsgHeader extends Header implements Streamable {
	static transient Logger logger = Logger.getLogger (PeerStack.class);

	public static final byte EXECUTE     = 0;
	public static final byte RESULT      = 1;
	public static final byte REMOVE      = 2;
	public static final byte NOTIFY  	 = 3;
	public static final byte INFO  	 	 = 4;
	public static final byte REPLICATE  = 5;
	
	/**
	 * Defaults to 0, which is EXECUTE.
	 */
	int msgType = 0;

	ClusterID id;
	
	Address destAddr;
	
	String event = "";
	
	int syncType;
	
	/**
	 * Used when a header is read off the wire; it creates an empty ClusterID so that readFrom can
	 * fill it in place.
	 */
	public MsgHeader() {
		id = new ClusterID();
	}
	
	public MsgHeader(int msgType, int syncType, ClusterID id, String event, Address destAddr) {
		this.msgType = msgType;
		this.id = id;
		this.event = event;
		this.syncType = syncType;
		this.destAddr = destAddr;
	}
	
	public String toString() {
		
		
		return "Message type = " + msgType;
	}

	/**
	 * The 12 bytes are three 4-byte ints: msgType, syncType and the name length. For example, a
	 * RESULT header named "Foo" is 12 + id.size() + 3 bytes. An encoding failure is printed and
	 * gives -1.
	 */
	public int size() {
		try {
			// the two types, the id, the event name and its length, and the destination of an execute
			return 12 + id.size() + event.getBytes("UTF-8").length + (msgType == EXECUTE ? Util.size(destAddr) : 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	/**
	 * Must read in exactly the order writeTo writes, or every later field is read from the wrong
	 * offset.
	 */
	public void readFrom(DataInput in) throws Exception {
		msgType = in.readInt();
		syncType = in.readInt();
		id.readFrom(in);
		// Event name is read as a length-prefixed UTF-8 string
		int len = in.readInt();
		
		
		byte event_bytes[] = readBytes(in, len);
		this.event = new String(event_bytes, "UTF-8");
		if (msgType == EXECUTE) {
			destAddr = Util.readAddress(in);
		}
	}

	/**
	 * Reads at most 1024 bytes at a time, so a large length prefix only grows the buffer as bytes
	 * arrive. For example, 2500 reads as 1024, 1024 and 452. A length of 0 skips the loop and
	 * returns an empty array; a negative length throws. readFully throws if the stream ends early.
	 */
	private static byte[] readBytes(DataInput in, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid event name length: " + len);
		}
		byte[] chunk = new byte[Math.min(len, 1024)];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	/**
	 * The name is written as an int byte count, not a char count, followed by the UTF-8 bytes. For
	 * example, "é" is written as length 2.
	 */
	public void writeTo(DataOutput out) throws Exception {
		out.writeInt(msgType);
		out.writeInt(syncType);
		id.writeTo(out);
		
		byte[] b = event.getBytes("UTF-8");
		// buffer to store event name, in UTF-8 as readFrom reads it
		
		out.writeInt(b.length);
		
		out.write(b);
		
		// The address is written only for EXECUTE, matching the condition in readFrom and size.
		if (msgType == EXECUTE)
			Util.writeAddress(destAddr, out);
		
	}
	
	public int getMessageType() {
		return this.msgType;
	}
	
	public String getEvent() {
		return this.event;
	}
	
	public ClusterID getID() {
		return this.id;
	}
	
	public int getSyncType() {
		return this.syncType;
	}
	
	public Address getDestAddress() {
		return this.destAddr;
	}
}
