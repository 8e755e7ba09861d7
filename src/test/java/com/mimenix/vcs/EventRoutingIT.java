/*
 * Checks event routing between three TestBundle copies: sender's async and sync events reach
 * ping1, the event mapped in eventrouter.xml reaches mapped1, ping1 runs on the event_router pool
 * that pool.xml assigns it, and once ping1 is stopped a sync event gets no answer.
 */
package com.mimenix.vcs;

import static com.mimenix.vcs.ConsoleIT.assertShows;

import org.junit.Test;

public class EventRoutingIT {

	@Test
	public void registeredAndMappedBundlesAnswerCallbacksAndTimedDispatch() throws Exception {
		ServerHome server = new ServerHome();
		server.addBundle("sender", TestBundle.class);
		server.addBundle("ping1", TestBundle.class);
		server.addBundle("mapped1", TestBundle.class);
		server.setProperty("eventrouter.xml", TestBundle.MappedEvent.class.getName(), "mapped1", "true");
		server.setProperty("pool.xml", "mapping", "ping1", "event_router");
		try {
			server.start();
			server.awaitOutput("Start bundle:ping1 successfully", 20000);
			String screen = server.cli("set bundle sender", "async text=a", "sync text=b", "mapped", "exit",
					"set bundle ping1", "thread", "stop", "exit", "set bundle sender", "sync text=c");
			assertShows(screen, "async ping1:a", "sync ping1:b", "sync mapped:mapped1", "thread event_router", "sync null");
		} finally {
			server.stop();
		}
	}
}
