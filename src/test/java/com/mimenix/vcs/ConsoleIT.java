/*
 * Drives the console of one shared server that holds only the example bundle hello, started once
 * before all tests and stopped after them. Each test types a script through ServerHome.cli and
 * checks the screen with assertShows, which the other integration tests also import.
 */
package com.mimenix.vcs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConsoleIT {
	static ServerHome server;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerHome();
		server.addExampleBundle();
		server.start();
		server.awaitOutput("Start bundle:hello successfully", 20000);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Fails on the first missing text and prints it together with the whole screen.
	 */
	static void assertShows(String screen, String... texts) {
		for (String text : texts) {
			assertTrue(text + " in:\n" + screen, screen.contains(text));
		}
	}

	@Test
	public void engineScope() throws Exception {
		String screen = server.cli("show services", "show envi", "help", "bogus", "exit");
		assertShows(screen, "timer:STARTED", "cache:STARTED", "config:STARTED", "event queue size:0",
				"set bundle: set the active bundle", "Unknown command !", "goodbye");
	}

	@Test
	public void bundleScope() throws Exception {
		// HelloBundle copies the arguments into a TreeMap, so "a=1,b=x y" shows sorted as {a=1,
		// b=x y} and an empty value stays "a=". After "set bundle nobody" the screen must report
		// the unknown bundle.
		String screen = server.cli("set bundle hello", "execute greet a=1,b=x y", "greet msg=hi", "greet a=,b=2", "stop", "status",
				"start", "status", "reload", "exit", "set bundle nobody", "execute greet", "exit", "show bundles");
		assertShows(screen, "Active Bundle is hello", "bundle\\hello > ", "hello greet {a=1, b=x y}",
				"hello greet {msg=hi}", "hello greet {a=, b=2}", "Stop bundle successfully", "Bundle is stopped", "Start bundle successfully",
				"Bundle is started", "Reload bundle successfully", "Unknown bundle:nobody", "hello:STARTED");
		// A new cli session after an unknown bundle name makes both stop and start fail.
		assertShows(server.cli("set bundle nobody", "stop", "start"), "Fail to stop bundle", "Fail to start bundle");
	}

	@Test
	public void serviceScope() throws Exception {
		String screen = server.cli("set service timer", "status", "stop", "status", "start", "execute tick now",
				"help", "exit", "set service nothing", "execute x");
		assertShows(screen, "Active Service is timer", "service\\timer > ", "Service is started",
				"Stop service successfully", "Service is stopped", "Start service successfully", "OK",
				"stop: stop service", "Unknown Service:nothing");
	}

	@Test
	public void clientCommands() throws Exception {
		// client runs bin/vcs.sh with the command as its argument instead of the cli; the reload
		// itself only shows in the server's own output.
		String reload = server.client("reload");
		assertFalse(reload, reload.contains("Exception"));
		assertTrue(server.awaitOutput("Reload Bundles", 10000));
		assertShows(server.client("help"), "show bundles: list bundles deployed in the app servers");
		assertShows(server.client("foo"), "Unknown Command !");
	}
}
