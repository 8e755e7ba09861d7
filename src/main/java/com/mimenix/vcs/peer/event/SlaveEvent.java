package com.mimenix.vcs.peer.event;

import com.mimenix.vcs.event.Event;

/**
 * Dispatched locally when this node becomes a slave of its peer group.
 */
public class SlaveEvent extends Event {
}
