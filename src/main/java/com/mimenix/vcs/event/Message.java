/*
 * Contract for routed messages: their type and the isDeclerable flag.
 */
package com.mimenix.vcs.event;

public interface Message {
	Class<? extends Message> getType();
    boolean isDeclerable();
}
