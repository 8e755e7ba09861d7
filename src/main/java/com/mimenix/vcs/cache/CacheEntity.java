/*
 * Cache operation that JGroups streams as op int, timeout long, then key and value, each an int
 * byte length followed by UTF-8 bytes. readFrom must read fields in exactly the order writeTo
 * writes them.
 */
package com.mimenix.vcs.cache;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jgroups.util.Streamable;

public class CacheEntity implements Streamable {
	public static int PUT=0;
	public static int REMOVE=1;
	public static int REPLICATE=2;
	public int op;
	/**
	 * Stays -1 unless set, and that value is written and read back as is.
	 */
	public long timeout=-1;
	public String key;
	public String value;
	
	public CacheEntity(){}
	@Override
	public void readFrom(DataInput in) throws Exception {
		op = in.readInt();
		timeout = in.readLong();
		byte[] bytes;
		
		bytes = readBytes(in);
		key = new String(bytes,"UTF-8");
		
		bytes = readBytes(in);
		value = new String(bytes,"UTF-8");
		
		
	}

	private static byte[] readBytes(DataInput in) throws IOException {
		int len = in.readInt();
		if (len < 0) {
			throw new IOException("invalid length: " + len);
		}
		// Reads in pieces of at most 8192 bytes, so a large claimed length does not allocate its
		// full array up front; len 20000 reads 8192, 8192, then 3616.
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk);
		byte[] part = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, part.length);
			in.readFully(part, 0, n);
			buffer.write(part, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	@Override
	public void writeTo(DataOutput out) throws Exception {
		out.writeInt(op);
		out.writeLong(timeout);	
		byte[] keyBytes = key.getBytes("UTF-8");
		out.writeInt(keyBytes.length);
		out.write(keyBytes);
		byte[] valueBytes = value.getBytes("UTF-8");
		out.writeInt(valueBytes.length);
		out.write(valueBytes);
	}

}
