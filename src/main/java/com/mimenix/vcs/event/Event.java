/*
 * Base event carried by the router. It records the sending bundle and a sequence id that the
 * dispatcher assigns, and the dispatcher later uses that id to match a response to a waiting
 * caller or a stored callback.
 */
package com.mimenix.vcs.event;

import com.mimenix.vcs.engine.AbstractBundle;

public class Event implements Message {
	/**
	 * The bundle sent this request
	 */
	AbstractBundle bundle = null;
	long sequence;
	Callback callback;
	public static final byte SYNC = 0;
	public static final byte ASYNC = 1;
	@Override
	public Class<? extends Message> getType() {
		// Returns the runtime class, so subclasses report their own type without overriding this.
		return this.getClass();
	}
	@Override
	public boolean isDeclerable() {
		return true;
	}
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	public void setBundle(AbstractBundle bundle) {
		this.bundle = bundle;
	}
	public AbstractBundle getBundle() {
		return bundle;
	}
	public void setSequenceID(long sequence) {
		this.sequence = sequence;
	}
	public long getSequenceID() {
		return this.sequence;
	}
}
