/*
 * Sends an event's result from the peer that ran it back to the peer that asked. The reply goes to
 * the address in the request's ClusterID, and its RESULT header keeps the same ClusterID, so the
 * asker can match the reply to its waiting task.
 */
package com.mimenix.vcs.peer.stack;

import com.mimenix.vcs.event.Callback;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jgroups.Channel;
import org.jgroups.Message;
import org.jgroups.util.Streamable;
import org.jgroups.util.Util;

public class PeerCallback implements Callback {
	static transient Logger logger = Logger.getLogger (PeerCallback.class);
	
	Channel ch;
	MsgHeader header;
	
	/**
	 * Shared across all instances; counts the result messages handed to the channel.
	 */
	public static AtomicLong peer_callback = new AtomicLong(0);
	
	public PeerCallback(Channel ch, MsgHeader header) {
		this.ch = ch;
		this.header = header;
	}
	
	/**
	 * The result is cast to Streamable, so it must implement it. Any failure is logged and not
	 * rethrown, so the asker gets no reply.
	 */
	public void process(Object result) {
		try {
			if (result == null) {
				logger.error ("************ OBJECT IS NULL *********");
			}
			byte[] buf = Util.streamableToByteBuffer((Streamable) result);
			
			// The destination is the originator taken from the request id, not the header's
			// destAddr.
			Message msg = new Message(this.header.getID().getAddress(),
					null, buf);

			String event = result.getClass().getName();
			logger.debug ("PEER CLAZZ NAME:" + event);
			
			if (this.header == null) {
				logger.error ("************** HEADER IS NULL *************");
			}
			// The event field is set to the result's class name, so the receiver can load that
			// class to deserialize the payload. The sync type is fixed at 1.
			MsgHeader header = new MsgHeader(MsgHeader.RESULT, 1, this.header.getID(), event, this.header.getDestAddress());
			logger.debug("Put Header");
			// Header id 1900 is the one PeerStack registers for MsgHeader.
			msg.putHeader((short) 1900, header);
			logger.debug("Send MSG");
			peer_callback.getAndIncrement();
			ch.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("PEERCALLBACK PROCESS:", e);
		}
	}
}
