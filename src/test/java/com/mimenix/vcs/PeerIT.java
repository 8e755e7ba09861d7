/*
 * Peer-group tests on two local servers, each bound to its own port with both ports as initial
 * hosts, so they only find each other. The tests run in name order because they share state: t2
 * stops pinga so events go to b, and t4 starts it again before b shuts down.
 */
package com.mimenix.vcs;

import static com.mimenix.vcs.ConsoleIT.assertShows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Two servers on this machine in one group: b starts first, then a, whose lower priority value
 * makes it the master. a's bundles are "sender" and "pinga", b's is "pingb".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeerIT {
	static ServerHome a, b;

	/**
	 * Builds a home with one TestBundle jar per name, turns peer mode on in group peerit with the
	 * given priority, and rewrites tcp.xml so the node binds exactly one port (port_range 0) and
	 * looks for peers only at the listed hosts. Each replace only takes effect if its target text
	 * matches the built tcp.xml exactly.
	 */
	static ServerHome peer(int priority, String hosts, int port, String... bundles) throws Exception {
		ServerHome home = new ServerHome();
		for (String bundle : bundles) {
			home.addBundle(bundle, TestBundle.class);
		}
		home.setProperty("config.xml", "peer", "enabled", "true");
		home.setProperty("config.xml", "peer", "group", "peerit");
		home.setProperty("config.xml", "peer", "priority", String.valueOf(priority));
		String tcp = new String(java.nio.file.Files.readAllBytes(home.home.resolve("config/tcp.xml")), "UTF-8");
		home.writeConfig("tcp.xml", tcp.replace("bind_port=\"7800\" port_range=\"10\"", "bind_port=\"" + port + "\" port_range=\"0\"")
				.replace("initial_hosts=\"127.0.0.1[7800]\" port_range=\"10\"", "initial_hosts=\"" + hosts + "\" port_range=\"0\""));
		return home;
	}

	@BeforeClass
	public static void start() throws Exception {
		int portA = ServerHome.freePort(), portB = ServerHome.freePort();
		String hosts = "127.0.0.1[" + portA + "],127.0.0.1[" + portB + "]";
		a = peer(1, hosts, portA, "sender", "pinga");
		b = peer(2, hosts, portB, "pingb");
		b.start();
		b.awaitOutput("Start bundle:pingb successfully", 20000);
		// The pauses give the group time to settle before a joins and before any test runs.
		Thread.sleep(4000);
		a.start();
		a.awaitOutput("Start bundle:pinga successfully", 20000);
		Thread.sleep(4000);
	}

	@AfterClass
	public static void stop() throws Exception {
		a.stop();
		b.stop();
	}

	@Test
	public void t1_lowestPriorityValueBecomesMaster() throws Exception {
		assertShows(a.cli("set bundle pinga", "role"), "role master bound:true");
		assertShows(b.cli("set bundle pingb", "role"), "role slave bound:false");
	}

	@Test
	public void t2_eventsRunOnTheNodeThatHandlesThem() throws Exception {
		a.cli("set bundle pinga", "stop");
		String screen = a.cli("set bundle sender", "async text=x", "sync text=y");
		assertShows(screen, "async pingb:x", "sync pingb:y");
	}

	@Test
	public void t3_enviShowsPeerCounters() throws Exception {
		assertShows(b.cli("show envi"), "peer task size:0", "peer callback size:0");
	}

	@Test
	public void t4_tasksOfALeavingNodeRunElsewhere() throws Exception {
		// pingb does not answer a ping that names it; once b leaves, the task runs on pinga
		CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
			try {
				return a.cli("set bundle sender", "async text=pingb");
			} catch (Exception e) {
				return e.toString();
			}
		});
		// Waits until the server logs the async command, then a bit longer so the task has reached
		// b before pinga starts.
		a.awaitOutput("COMMAND:async", 20000);
		Thread.sleep(1500);
		a.cli("set bundle pinga", "start");
		b.client("shutdown");
		assertShows(answer.get(60, TimeUnit.SECONDS), "async pinga:pingb");
	}
}
