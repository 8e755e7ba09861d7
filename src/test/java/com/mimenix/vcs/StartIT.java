/*
 * Starts a server from a home whose path contains spaces, with only the example bundle, and
 * follows one life cycle. It checks the startup banner, the hello bundle starting, JMX bound only
 * to loopback and console commands answered. Then the client's shutdown must end the process
 * within 30 seconds, logging the bundle stop and exit. The finally block stops the server even
 * when an assertion fails.
 */
package com.mimenix.vcs;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StartIT {

	@Test
	public void startsWithTheExampleBundleAnswersTheConsoleAndShutsDown() throws Exception {
		ServerHome server = new ServerHome("home with spaces");
		server.addExampleBundle();
		try {
			server.start();
			assertTrue(server.output().contains("Starting Vega Communication Server"));
			assertTrue(server.awaitOutput("Start bundle:hello successfully", 20000));
			ServerHome.assertOnlyOnLoopback(server.jmxPort);

			String screen = server.cli("show bundles", "set bundle hello", "execute greet a=1");
			assertTrue(screen, screen.contains("hello:STARTED"));
			assertTrue(screen, screen.contains("hello greet {a=1}"));

			server.client("shutdown");
			assertTrue(server.process.waitFor(30, TimeUnit.SECONDS));
			assertTrue(server.output().contains("Stop Service:hello"));
			assertTrue(server.output().contains("Exit the App Server"));
		} finally {
			server.stop();
		}
	}
}
