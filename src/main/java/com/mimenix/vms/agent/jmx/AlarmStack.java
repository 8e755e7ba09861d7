/*
 * Publishes alerts and periodic statistics as JMX notifications. start registers an Alarm MBean on
 * the platform MBean server, creates an RMI registry on the given port, and starts an RMI JMX
 * connector bound there under jmxrmi. sendAlert, sendStatistic and the addStatisticSource timers
 * then emit through that MBean, so they need start to have run first. One shared counter numbers
 * every notification.
 */
package com.mimenix.vms.agent.jmx;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

public class AlarmStack {

	MBeanServer mbs;
	ObjectName mbeanName;
	Alarm mbean;

	String ip;
	int port;

	/**
	 * Atomic because timer threads and callers can send at once; each notification takes the next
	 * value, starting at 0.
	 */
	AtomicLong count = new AtomicLong(0);

	public AlarmStack(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public void start() throws MalformedObjectNameException, NullPointerException, InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException, IOException {
		mbs = ManagementFactory.getPlatformMBeanServer();
		// Registering this name a second time throws InstanceAlreadyExistsException, and the
		// port's registry can be created only once, so start runs once per JVM.
		mbeanName = new ObjectName("com.mimenix" + ":type=Alarm");
		mbean = new Alarm();
		mbs.registerMBean(mbean, mbeanName);

		// the registry and the connector listen on the address ip alone
		final InetAddress address = InetAddress.getByName(ip);
		// Serves both the registry and the connector's RMI server sockets; a backlog of 0 means
		// the platform default.
		RMIServerSocketFactory factory = p -> new ServerSocket(p, 0, address);
		LocateRegistry.createRegistry(port, null, factory);
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/" + "rmi://" + ip + ":" + port + "/jmxrmi");

		JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(url,
				Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, factory), mbs);
		cs.start();
	}

	/**
	 * Each call starts its own non-daemon Timer thread, which polls the source every period
	 * milliseconds after delay and sends the list as one statistic notification. The Timer is not
	 * kept, and if getStatistics throws, that Timer's thread ends and the source stops reporting.
	 */
	public void addStatisticSource(final StatisticSource listener, int delay, int period) {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				ArrayList<StatisticObject> list = listener.getStatistics();
				sendStatistic(list);
			}
		}, delay, period);

	}

	public void sendAlert(String service, String module, String message, int level) {
		// level follows the AlertNotification scale from FINEST 0 to CRITICAL 6, and is carried as
		// user data without being checked.
		Notification alr = new AlertNotification(mbean, "alert", count.getAndIncrement());
		alr.setUserData(new AlertDataObject(service, module, message, level));
		mbean.sendNotification(alr);
	}

	public void sendStatistic(ArrayList<StatisticObject> objects) {
		Notification stt = new StatisticNotification(mbean, "statistic", count.getAndIncrement());
		stt.setUserData(objects);
		mbean.sendNotification(stt);
	}

}
