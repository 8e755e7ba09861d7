/*
 * Receives the response to a dispatched event once it arrives.
 */
package com.mimenix.vcs.event;

public interface Callback {
	public void process(Object response);
}
