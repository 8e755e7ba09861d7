/*
 * Receives events of type E that a router delivers.
 */
package com.mimenix.vcs.event;

public interface EventHandler<E extends Message> {
	public void onEvent(E event);
}
