/*
 * Tests the monitoring side of one shared server whose "services" bundle carries ServiceBundle and
 * TestBundle classes, with the monitor web server on a free port. It checks the Simon pages over
 * HTTP, alarm and statistic notifications over JMX RMI, and a SimpleAgent answering the console.
 */
package com.mimenix.vcs;

import static com.mimenix.vcs.ConsoleIT.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mimenix.vcs.jmx.SimpleAgent;
import com.mimenix.vms.agent.jmx.AlertDataObject;
import com.mimenix.vms.agent.jmx.AlertNotification;
import com.mimenix.vms.agent.jmx.StatisticNotification;
import com.mimenix.vms.agent.jmx.StatisticObject;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MonitorIT {
	static ServerHome server;
	static int webPort;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerHome();
		// bundle.xml names ServiceBundle as the bundle class; TestBundle's classes go into the
		// same jar.
		server.addBundle("services", ServiceBundle.class, TestBundle.class);
		webPort = ServerHome.freePort();
		server.setProperty("config.xml", "monitor", "enabled", "true");
		server.setProperty("config.xml", "monitor", "port", String.valueOf(webPort));
		server.start();
		server.awaitOutput("Start bundle:services successfully", 20000);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Fetches a page of the monitor web server on loopback and decodes it as UTF-8.
	 */
	static String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + webPort + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void monitorWebServerShowsTheServersSimons() throws Exception {
		server.cli("set bundle services", "simon");
		assertShows(get("/simon/"), "<title>Simon Console</title>");
		assertShows(get("/simon/data/table.json"), "\"name\":\"vcs.services\"");
		assertShows(get("/oam/"), "OAM");
	}

	/**
	 * Connects a JMX client to the URL and queues every notification of the named MBean, so a test
	 * can wait for one with poll and a timeout.
	 */
	static BlockingQueue<Notification> subscribe(String url, String mbean) throws Exception {
		MBeanServerConnection connection = JMXConnectorFactory.connect(new JMXServiceURL(url)).getMBeanServerConnection();
		final BlockingQueue<Notification> received = new LinkedBlockingQueue<Notification>();
		connection.addNotificationListener(new ObjectName(mbean), (notification, handback) -> received.add(notification), null, null);
		return received;
	}

	@Test
	public void alarmsAndStatisticsReachSubscribedJmxClients() throws Exception {
		// The engine's own connector is looked up in the RMI registry on jmxPort under the name
		// "server".
		BlockingQueue<Notification> engine = subscribe("service:jmx:rmi:///jndi/rmi://localhost:" + server.jmxPort + "/server",
				"com.mimenix.vcs.jmx:type=Alarm");
		server.cli("set bundle services", "alarm");
		Notification alert = engine.poll(20, TimeUnit.SECONDS);
		assertEquals(AlertNotification.MATCH, alert.getType());
		assertEquals("services", ((AlertDataObject) alert.getUserData()).getModule());

		int port = ServerHome.freePort();
		// The alarmstack command opens a connector at the given address and port, reached as
		// "jmxrmi"; the port must then accept connections on loopback only.
		server.cli("set bundle services", "alarmstack ip=127.0.0.1,port=" + port);
		BlockingQueue<Notification> stack = subscribe("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi",
				"com.mimenix:type=Alarm");
		ServerHome.assertOnlyOnLoopback(port);
		server.cli("set bundle services", "stackalert");
		// On the stack queue the alert arrives before the statistic; the statistic's user data is
		// a list whose first entry is queue.size with value 1000.
		alert = stack.poll(20, TimeUnit.SECONDS);
		AlertDataObject data = (AlertDataObject) alert.getUserData();
		assertEquals("billing database down " + AlertNotification.CRITICAL, data.getService() + " " + data.getMessage() + " " + data.getLevel());
		Notification statistic = stack.poll(20, TimeUnit.SECONDS);
		assertEquals(StatisticNotification.MATCH, statistic.getType());
		StatisticObject queue = ((List<StatisticObject>) statistic.getUserData()).get(0);
		assertEquals("queue.size 1000", queue.getName() + " " + queue.getValue());
	}

	@Test
	public void simpleAgentAnswersTheConsole() throws Exception {
		ServerHome home = new ServerHome();
		// Only a SimpleAgent listens on this fresh home's JMX port, with no server process, and
		// the console connects to it.
		new SimpleAgent(home.jmxPort).start();
		ServerHome.assertOnlyOnLoopback(home.jmxPort);
		String screen = home.cli("show bundles", "set bundle any", "execute hi");
		assertNotNull(screen);
		// Output before "CLI" is cut off, so the checks only see the session, where both the
		// engine-scope and the bundle-scope command are answered with HELLO.
		assertShows(screen.substring(screen.indexOf("CLI")), "> HELLO", "bundle\\any > HELLO");
	}
}
