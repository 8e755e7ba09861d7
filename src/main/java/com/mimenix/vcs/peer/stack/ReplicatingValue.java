/*
 * Wraps a cached value with its timeout and a local insertion time, and streams it as a long
 * timeout followed by an int-length-prefixed class name and value bytes, with no op code or key,
 * unlike ReplicatingEntity. The value must be a String or Streamable; the class name written by
 * writeTo tells readFrom how to rebuild it.
 */
package com.mimenix.vcs.peer.stack;

import java.io.DataInput;
import java.io.DataOutput;

import org.jgroups.util.Streamable;
import org.jgroups.util.Util;

public class ReplicatingValue implements Streamable {

	private Object value;
	/**
	 * Never sent; readFrom resets it to the time of receipt, so the age counts from arrival.
	 */
	private long insertion_time = System.currentTimeMillis();
	/**
	 * transient affects only Java serialization; writeTo still sends it.
	 */
	private transient long timeout;

	/**
	 * Not sent; readFrom leaves it as it was.
	 */
	private boolean bReplicated;

	public ReplicatingValue(Object value, long timeout, boolean bReplicated) {
		this.value = value;
		this.timeout = timeout;
		this.bReplicated = bReplicated;
	}

	public Object getValue() {
		return value;
	}

	public long getInsertionTime() {
		return insertion_time;
	}

	public long getTimeout() {
		return timeout;
	}

	public boolean isReplicated() {
		return bReplicated;
	}

	@Override
	public void readFrom(DataInput in) throws Exception {
		insertion_time = System.currentTimeMillis();
		timeout = in.readLong();

		int length = in.readInt();
		byte[] buf = new byte[length];
		in.readFully(buf, 0, length);
		String clazzName = new String(buf, "UTF-8");

		length = in.readInt();
		buf = new byte[length];
		in.readFully(buf, 0, length);

		if (clazzName.equalsIgnoreCase(String.class.getName())) {
			value = new String(buf, "UTF-8");
		} else {
			value = Util.streamableFromByteBuffer(streamableClass(clazzName), buf);
		}
	}

	/**
	 * Loads without initializing the class; a class that is not Streamable fails in asSubclass.
	 */
	private static Class<? extends Streamable> streamableClass(String name) throws ClassNotFoundException {
		return Class.forName(name, false, ReplicatingValue.class.getClassLoader()).asSubclass(Streamable.class);
	}

	@Override
	public void writeTo(DataOutput out) throws Exception {
		out.writeLong(timeout);

		byte[] buf = null;

		String name = null;
		if (value instanceof String) {
			buf = ((String) value).getBytes("UTF-8");
			name = String.class.getName();
		} else if (value instanceof Streamable) {
			buf = Util.streamableToByteBuffer((Streamable) value);
			name = value.getClass().getName();
		} else {
			throw new Exception("Not Streamable Object");
		}

		out.writeInt(name.getBytes().length);
		out.writeBytes(name);
		out.writeInt(buf.length);
		out.write(buf);
	}
}
