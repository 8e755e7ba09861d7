/*
 * Carries one replication operation over JGroups as a Streamable: an op code, a timeout, a string
 * key and a value that is either a String or another Streamable. writeTo emits int op and long
 * timeout, then three int-length-prefixed blocks for the UTF-8 key, the value's class name and the
 * value bytes; readFrom reads them in the same order and uses the class name to choose string
 * decoding or Streamable rebuilding. The replicated flag is not written, so a read never sets it.
 */
package com.mimenix.vcs.peer.stack;

import java.io.DataInput;
import java.io.DataOutput;

import org.jgroups.util.Streamable;
import org.jgroups.util.Util;

public class ReplicatingEntity implements Streamable {
  private static final long serialVersionUID = 1L;

  /**
   * Operation codes, sent as the leading int of the stream.
   */
  public static int PUT = 0;
  public static int REMOVE = 1;
  public static int REPLICATE = 2;

  private int op;
  /**
   * Stays -1 unless set, and is sent as it stands.
   */
  private long timeout = -1;
  private String key;
  private String clazzName;
  private Object value;
  private boolean bReplicated = false;

  @Override
  public void readFrom(DataInput in) throws Exception {
    setOperation(in.readInt());
    setTimeout(in.readLong());

    int length = in.readInt();
    byte[] buf = new byte[length];
    in.readFully(buf, 0, length);
    setKey(new String(buf, "UTF-8"));

    length = in.readInt();
    buf = new byte[length];
    in.readFully(buf, 0, length);
    setClazzName(new String(buf, "UTF-8"));

    length = in.readInt();
    buf = new byte[length];
    in.readFully(buf, 0, length);

    // The match ignores case; any other name must load as a Streamable subclass.
    if (getClazzName().equalsIgnoreCase(String.class.getName())) {
      setValue(new String(buf, "UTF-8"));
    } else {
      setValue(Util.streamableFromByteBuffer(streamableClass(getClazzName()), buf));
    }
  }

  /**
   * Loads the class without running its static initializers; asSubclass throws ClassCastException
   * for a class that is not Streamable.
   */
  private static Class<? extends Streamable> streamableClass(String name) throws ClassNotFoundException {
    return Class.forName(name, false, ReplicatingEntity.class.getClassLoader()).asSubclass(Streamable.class);
  }

  @Override
  public void writeTo(DataOutput out) throws Exception {
    out.writeInt(getOperation());
    out.writeLong(getTimeout());
    byte[] keyBytes = getKey().getBytes("UTF-8");
    out.writeInt(keyBytes.length);
    out.write(keyBytes);
    byte[] buf = null;

    // Overwrites clazzName as a side effect; a null value or any other type reaches the exception
    // below after op, timeout and key are already written.
    if (getValue() instanceof String) {
      buf = ((String) getValue()).getBytes("UTF-8");
      setClazzName(String.class.getName());
    } else if (getValue() instanceof Streamable) {
      buf = Util.streamableToByteBuffer((Streamable) getValue());
      setClazzName(getValue().getClass().getName());
    } else {
      throw new Exception("Not Streamable Object");
    }

    // The length comes first because readFrom needs it to size the buffer before reading the name.
    out.writeInt(getClazzName().getBytes().length);
    out.writeBytes(getClazzName());
    out.writeInt(buf.length);
    out.write(buf);
  }

  public void setOperation(int op) {
    this.op = op;
  }

  public int getOperation() {
    return this.op;
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  public long getTimeout() {
    return this.timeout;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return this.value;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return this.key;
  }

  public void setClazzName(String name) {
    this.clazzName = name;
  }

  public String getClazzName() {
    return this.clazzName;
  }

  public void setReplicated(boolean bReplicated) {
    this.bReplicated = bReplicated;
  }

  public boolean isReplicated() {
    return this.bReplicated;
  }
}
