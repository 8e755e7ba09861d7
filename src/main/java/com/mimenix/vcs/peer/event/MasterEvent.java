package com.mimenix.vcs.peer.event;

import com.mimenix.vcs.event.Event;

/**
 * Dispatched locally when this node becomes the master of its peer group.
 */
public class MasterEvent extends Event {
}
