/*
 * Builds a PeerStack and returns it as PeerStackInterface.
 */
package com.mimenix.vcs.peer.stack;

import com.mimenix.vcs.engine.AppEngine;

public class PeerStackFactory {
	public static PeerStackInterface createPeerStack (String grpName, String protocol, int priority, AppEngine engine) {
		return new PeerStack(grpName, protocol, priority, engine);
	}
}
