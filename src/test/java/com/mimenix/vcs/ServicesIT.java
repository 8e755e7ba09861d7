/*
 * Starts one server for all tests, with the services bundle and the example bundle, and enables
 * the timer, restful, alert and database pool services. start() prepares the services before
 * server.start(). It picks free ports, launches a separate alert receiver process that writes to
 * alerts.log, and creates an H2 database with a note table. It also puts the H2 driver jar into
 * the home's lib. Each test sends console commands that ServiceBundle answers, then matches the
 * screen, or alerts.log, against the expected strings.
 */
package com.mimenix.vcs;

import static com.mimenix.vcs.ConsoleIT.assertShows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServicesIT {
	static ServerHome server;
	static Process alertReceiver;
	static int restPort;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerHome();
		server.addBundle("services", ServiceBundle.class, TestBundle.class);
		server.addExampleBundle();
		// Routes TimerEvent to the services bundle so onTimerEvent counts ticks; timer.xml adds a
		// configured secondly trigger named tick.
		server.setProperty("eventrouter.xml", "com.mimenix.vcs.service.timer.TimerEvent", "services", "true");
		server.setProperty("timer.xml", "tick", "type", "secondly");

		restPort = ServerHome.freePort();
		server.setProperty("services.xml", "restful", "enabled", "true");
		server.setProperty("restful.xml", "api", "port", String.valueOf(restPort));

		int alertPort = ServerHome.freePort();
		server.setProperty("services.xml", "alert", "enabled", "true");
		server.setProperty("services.xml", "alert", "server", "http://127.0.0.1:" + alertPort + "/alert");
		// Runs the receiver from the built vcs.jar in its own JVM. Its output, errors included,
		// goes to alerts.log, which the alert test polls.
		alertReceiver = new ProcessBuilder("java", "-cp", ServerHome.BUILT.resolve("lib/vcs.jar").toString(),
				"alertserver.AlertReceiver", String.valueOf(alertPort)).redirectErrorStream(true)
				.redirectOutput(server.home.resolve("alerts.log").toFile()).start();

		// the database exists with the password "vcs", which services.xml gives in Base64
		String url = "jdbc:h2:" + server.home.resolve("db/vcs");
		// Creates the note table before the server starts, so the pool connects to an existing
		// database.
		try (Connection c = DriverManager.getConnection(url, "sa", "vcs")) {
			c.createStatement().execute("CREATE TABLE note(text VARCHAR(64))");
		}
		// Finds the jar holding the H2 driver on this test's classpath and copies it into the
		// home's lib, so the server can load org.h2.Driver.
		Path h2 = Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(h2, server.home.resolve("lib").resolve(h2.getFileName()));
		server.setProperty("services.xml", "dbpool", "enabled", "true");
		server.setProperty("services.xml", "dbpool", "driver", "org.h2.Driver");
		server.setProperty("services.xml", "dbpool", "host", url);
		server.setProperty("services.xml", "dbpool", "username", "sa");
		// The db command depends on this limit of 2 to find the pool exhausted on a third
		// checkout.
		server.setProperty("services.xml", "dbpool", "maxConnections", "2");

		server.start();
		server.awaitOutput("Start bundle:services successfully", 20000);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// The receiver is a separate process, so it is ended explicitly.
		alertReceiver.destroy();
	}

	@Test
	public void everyEnabledServiceStarts() throws Exception {
		assertShows(server.cli("show services"), "timer:STARTED", "cache:STARTED", "config:STARTED", "restful:STARTED",
				"alert:STARTED", "dbpool:STARTED");
	}

	@Test
	public void timerFiresConfiguredAndScheduledTriggersAsEvents() throws Exception {
		// Runs fast for about 3 seconds, then unschedules it and reads the counts in one session.
		// After 2.5 more seconds fast may gain at most one late tick, while the secondly tick
		// gains at least two. E.g. scheduled fast=3, tick=5 passes if later fast<=4 and tick>=7.
		server.cli("set bundle services", "schedule");
		Thread.sleep(3000);
		String scheduled = server.cli("set bundle services", "unschedule", "ticks");
		Thread.sleep(2500);
		String unscheduled = server.cli("set bundle services", "ticks");
		assertTrue(scheduled, ticks(scheduled, "fast") >= 2);
		assertTrue(unscheduled, ticks(unscheduled, "fast") <= ticks(scheduled, "fast") + 1);
		assertTrue(unscheduled, ticks(unscheduled, "tick") >= ticks(scheduled, "tick") + 2);
	}

	/**
	 * Reads the count after name=, e.g. 3 from fast=3 in {fast=3, tick=5}; fails the test when the
	 * name is absent.
	 */
	static int ticks(String screen, String trigger) {
		Matcher m = Pattern.compile(trigger + "=(\\d+)").matcher(screen);
		assertTrue(screen, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void restServesBundleResourcesThroughCachedClients() throws Exception {
		String screen = server.cli("set bundle services", "rest uri=http://127.0.0.1:" + restPort + "/hello");
		// cached:1 means the fetch left one entry in the vcs cache; the body from /hello must show
		// both bundles STARTED.
		assertShows(screen, "rest same:true cached:1 removed:true", "hello:STARTED", "services:STARTED");
	}

	@Test
	public void configServiceLoadsBundleConfigFiles() throws Exception {
		assertShows(server.cli("set bundle services", "config"), "config hello");
	}

	@Test
	public void alertIsPostedToTheAlertServer() throws Exception {
		assertShows(server.cli("set bundle services", "alert"), "done alert");
		Path log = server.home.resolve("alerts.log");
		// Polls up to 50 times at 200 ms, about 10 seconds, until the receiver has printed an
		// ALERT line.
		for (int i = 0; i < 50 && !new String(Files.readAllBytes(log)).contains("ALERT"); i++) {
			Thread.sleep(200);
		}
		// The receiver prints method, path and decoded query with & turned into spaces, so each
		// parameter shows as name=value.
		assertShows(new String(Files.readAllBytes(log)), "ALERT POST /alert", "service_name=billing",
				"source_name=node1", "description=disk full", "errorCode=7");
	}

	@Test
	public void dbPoolHandsOutConnectionsUpToItsMaximum() throws Exception {
		// Matches the db command's trace: the inserted text read back, null from the third
		// checkout, first handed out again, and a new statement after clearing.
		assertShows(server.cli("set bundle services", "db text=hi"), "db hi exhausted:null reused:true cleared:true");
	}
}
