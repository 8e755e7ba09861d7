/*
 * The operations the engine uses on a peer stack: start, stop, event dispatch with or without a
 * result callback, the master role, and rebroadcasting this peer's event list.
 */
package com.mimenix.vcs.peer.stack;

import com.mimenix.vcs.event.Callback;
import com.mimenix.vcs.event.Event;

public interface PeerStackInterface {
	public String getEnvinroments();
	public boolean start() throws Exception;
	public boolean stop();
	public void dispatch(Event e);
	public void dispatch(Event e, Callback cb);
	public boolean isMaster();
	public void sendEventInfo();
}
