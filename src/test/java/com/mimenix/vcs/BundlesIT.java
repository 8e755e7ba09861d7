/*
 * Integration tests of bundle deployment on a live server: jars present in bundles/ at start, then
 * load, update and delete sent as console commands to the "manager" bundle, under the default
 * router and under SyncEventDispatcher. Each test builds its own ServerHome and stops it in
 * finally.
 */
package com.mimenix.vcs;

import static com.mimenix.vcs.ConsoleIT.assertShows;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import com.mimenix.vcs.event.sync.SyncEventDispatcher;

public class BundlesIT {

	@Test
	public void brokenJarsAreSkippedAndBundlesLoadUpdateAndDeleteAtRunTime() throws Exception {
		ServerHome server = new ServerHome();
		server.addBundle("manager", TestBundle.class);
		// The empty jar has no bundle.xml and ghost.jar names a class that does not exist; the
		// server has to skip both and still start manager.
		new JarOutputStream(Files.newOutputStream(server.home.resolve("bundles/empty.jar"))).close();
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(server.home.resolve("bundles/ghost.jar")))) {
			jar.putNextEntry(new JarEntry("bundle.xml"));
			jar.write("<bundle><name>ghost</name><class>com.example.Missing</class></bundle>".getBytes());
		}
		try {
			server.start();
			server.awaitOutput("Start bundle:manager successfully", 20000);

			// Written after start, so pinglate can only come up through the load command.
			server.addBundle("pinglate", TestBundle.class);
			server.addExampleBundle();
			String screen = server.cli("set bundle manager", "load jar=pinglate.jar", "load jar=vcs-example.jar", "exit",
					"show bundles", "set bundle pinglate", "starts");
			assertShows(screen, "manager:STARTED", "pinglate:STARTED", "hello:STARTED", "starts 1");
			assertFalse(screen, screen.contains("ghost:"));
			assertShows(server.output(), "ClassNotFoundException: com.example.Missing");

			// pinglate answers the first sync; after its jar is deleted the second sync finds no
			// handler and shows "sync null", while the updated hello stays started.
			screen = server.cli("set bundle manager", "sync text=x", "update jar=vcs-example.jar", "lookup name=hello",
					"delete jar=pinglate.jar", "sync text=y", "exit", "show bundles");
			assertShows(screen, "sync pinglate:x", "lookup same:true", "sync null", "hello:STARTED");
			assertFalse(screen, screen.contains("pinglate:STARTED"));
			// Updating a jar name that was deleted brings pinglate back as a started bundle.
			assertShows(server.cli("set bundle manager", "update jar=pinglate.jar", "exit", "show bundles"), "pinglate:STARTED");
		} finally {
			server.stop();
		}
	}

	@Test
	public void underTheSyncRouterBundlesAreDeletedAndUpdated() throws Exception {
		ServerHome server = new ServerHome();
		// With the sync router, deleting extra.jar a second time still ends in "done delete" on
		// screen but logs the unknown bundle in the server output.
		server.setProperty("config.xml", "engine", "router", SyncEventDispatcher.class.getName());
		server.addBundle("manager", TestBundle.class);
		server.addBundle("extra", TestBundle.class);
		server.addExampleBundle();
		try {
			server.start();
			server.awaitOutput("Start bundle:extra successfully", 20000);

			String screen = server.cli("set bundle manager", "delete jar=extra.jar", "delete jar=extra.jar",
					"update jar=vcs-example.jar", "exit", "show bundles");
			assertShows(screen, "done delete", "done update", "manager:STARTED", "hello:STARTED");
			assertFalse(screen, screen.contains("extra:"));
			assertShows(server.output(), "Unknow bundle:extra.jar");
		} finally {
			server.stop();
		}
	}
}
