/*
 * A bundle that tests install under several names and drive from the console. register subscribes
 * every instance to MasterEvent and SlaveEvent, whose handlers record the role, and only bundles
 * named ping... to PingEvent. onPingEvent replies through callback with its own name prefixed, so
 * an answer shows which bundle replied. onCommand turns console commands into dispatches, bundle
 * manager calls and JNDI lookups, answering with a short string or failed plus the exception.
 */
package com.mimenix.vcs;

import com.mimenix.vcs.engine.AbstractBundle;
import com.mimenix.vcs.event.Callback;
import com.mimenix.vcs.event.Event;
import com.mimenix.vcs.peer.event.MasterEvent;
import com.mimenix.vcs.peer.event.SlaveEvent;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;

import org.jgroups.util.Streamable;

/**
 * A bundle that the tests put into server homes under several names. Bundles named "ping..."
 * answer PingEvents; the console's execute runs its commands.
 */
public class TestBundle extends AbstractBundle {
	/**
	 * Incremented by each start call, so the starts command shows how many times this instance was
	 * started.
	 */
	int starts;
	String role = "none";
	/**
	 * Name of the thread that last delivered a PingEvent, shown by the thread command.
	 */
	String thread = "";

	/**
	 * writeTo and readFrom stream the single text field with writeUTF/readUTF; any added field
	 * must be written and read in the same order.
	 */
	public static class PingEvent extends Event implements Streamable {
		public String text = "";

		/**
		 * Lets the event be created empty before readFrom fills it in.
		 */
		public PingEvent() {
		}

		public PingEvent(String text) {
			this.text = text;
		}

		public void writeTo(DataOutput out) throws Exception {
			out.writeUTF(text);
		}

		public void readFrom(DataInput in) throws Exception {
			text = in.readUTF();
		}
	}

	/**
	 * Routed only through config/eventrouter.xml.
	 */
	public static class MappedEvent extends Event {
	}

	public boolean start() {
		starts++;
		return true;
	}

	public boolean stop() {
		return true;
	}

	public boolean reload() {
		return true;
	}

	public void register() {
		try {
			// registerEvent throws checked exceptions, which register cannot declare, so they are
			// wrapped in an unchecked one.
			if (getName().startsWith("ping")) {
				registerEvent(PingEvent.class);
			}
			registerEvent(MasterEvent.class);
			registerEvent(SlaveEvent.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A ping that names this bundle goes unanswered, as on a node that hangs.
	 */
	public void onPingEvent(PingEvent event) {
		thread = Thread.currentThread().getName();
		// For text hi, bundle ping2 replies ping2:hi; if the text is ping2 itself, no callback is
		// made.
		if (!event.text.equals(getName())) {
			callback(event, new PingEvent(getName() + ":" + event.text));
		}
	}

	public void onMasterEvent(MasterEvent event) {
		role = "master";
	}

	public void onSlaveEvent(SlaveEvent event) {
		role = "slave";
	}

	public void onMappedEvent(MappedEvent event) {
		callback(event, "mapped:" + getName());
	}

	/**
	 * Replies may be a PingEvent or another object such as the mapped string; a null reply prints
	 * as "null".
	 */
	static String text(Object response) {
		return response instanceof PingEvent ? ((PingEvent) response).text : String.valueOf(response);
	}

	public String onCommand(String cmd, HashMap<String, String> args) {
		try {
			if (cmd.equals("async")) {
				// The callback completes the future; the wait is capped at 20 seconds, and a
				// timeout throws and answers failed.
				final CompletableFuture<Object> answer = new CompletableFuture<Object>();
				dispatch(new PingEvent(args.get("text")), new Callback() {
					public void process(Object response) {
						answer.complete(response);
					}
				});
				return "async " + text(answer.get(20, TimeUnit.SECONDS));
			} else if (cmd.equals("sync")) {
				return "sync " + text(dispatch(new PingEvent(args.get("text")), 5, TimeUnit.SECONDS));
			} else if (cmd.equals("mapped")) {
				return "sync " + text(dispatch(new MappedEvent(), 5, TimeUnit.SECONDS));
			} else if (cmd.equals("load")) {
				// Jar names resolve against ../bundles relative to the server process's working
				// directory.
				getEngine().getBundleManager().loadBundle(new File("../bundles", args.get("jar")));
			} else if (cmd.equals("update")) {
				getEngine().getBundleManager().updateBundle(new File("../bundles", args.get("jar")));
			} else if (cmd.equals("delete")) {
				getEngine().getBundleManager().deleteBundle(new File("../bundles", args.get("jar")));
			} else if (cmd.equals("lookup")) {
				Object bound = new InitialContext().lookup("bundle/" + args.get("name"));
				// true only when JNDI holds the very object the bundle manager returns for that
				// name.
				return "lookup same:" + (bound == getEngine().getBundleManager().getBundle(args.get("name")));
			} else if (cmd.equals("role")) {
				// A missing engine/master binding makes the lookup throw, answered as failed.
				return "role " + role + " bound:" + new InitialContext().lookup("engine/master");
			} else if (cmd.equals("thread")) {
				return "thread " + thread;
			} else if (cmd.equals("starts")) {
				return "starts " + starts;
			}
			return "done " + cmd;
		} catch (Exception e) {
			return "failed " + e;
		}
	}
}
