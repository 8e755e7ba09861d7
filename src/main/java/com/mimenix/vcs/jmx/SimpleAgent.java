/*
 * Runs a minimal JMX endpoint on a given port. The constructor registers a Simple MBean on the
 * platform MBean server, creates a loopback-only RMI registry on that port, and prepares a
 * connector server for the matching JNDI URL. start() then opens it to clients.
 */
package com.mimenix.vcs.jmx;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Collections;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

public class SimpleAgent {
    MBeanServer mbs;
    JMXConnectorServer cs;
    int port ;
    public SimpleAgent(int port) throws Exception  {
        this.port = port;
        // Get the platform MBeanServer
        mbs = ManagementFactory.getPlatformMBeanServer();
        // Register the simple MBean
        ObjectName helloName = new ObjectName("com.mimenix.vcs.jmx:type=Engine");
        Simple en = new Simple();
        // Registers under the same ObjectName that RemoteJMXAgent uses for Engine, so the two
        // cannot both be built in one JVM; whichever comes second throws.
        mbs.registerMBean(en, helloName);
        
        // Create an RMI connector server, listening on loopback only
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
        LocateRegistry.createRegistry(port, null, loopback);
        cs = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:"+port+"/server"),
                Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback), mbs);
    }
    
    public void start() throws Exception {
        System.out.println("Starting JMXConnectorServer....");
        cs.start();
    }
    
    public void stop() throws Exception {
        cs.stop();
    }
    
}
