/*
 * Builds the engine's remote management endpoint. The constructor registers an Engine MBean and an
 * Alarm MBean on the JVM-wide platform MBean server, creates an RMI registry on
 * EngineConfig.jmx_port bound to the loopback address, and prepares an RMI connector server at the
 * matching JNDI URL. No JMX client is accepted until start() is called, and stop() closes the
 * connector. The getters hand out the registered MBean instances, so other code can act on the
 * same objects that clients see.
 */
package com.mimenix.vcs.jmx;

import com.mimenix.vcs.common.EngineConfig;
import com.mimenix.vcs.engine.AppEngine;
import com.mimenix.vms.agent.jmx.Alarm;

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

import org.apache.log4j.Logger;

public class RemoteJMXAgent {
    static transient Logger logger = Logger.getLogger(RemoteJMXAgent.class); 
    MBeanServer mbs;
    JMXConnectorServer cs;
    AppEngine engine;
    Engine engineMbean;
    Alarm alarmMbean;
    public RemoteJMXAgent(AppEngine engine) throws Exception  {
        logger.info("Starting JMX Agent");
        logger.info("JMX Address:service:jmx:rmi:///jndi/rmi://localhost:"+EngineConfig.jmx_port+"/server");
        this.engine = engine;
        // Get the platform MBeanServer
        mbs = ManagementFactory.getPlatformMBeanServer();
        // Register the engine MBean
        ObjectName engine_name = new ObjectName("com.mimenix.vcs.jmx:type=Engine");
        Engine en = new Engine(this.engine);
        this.engineMbean = en;
        // The platform server is shared by the whole JVM, so building a second agent, or a
        // SimpleAgent, fails at registration because the name com.mimenix.vcs.jmx:type=Engine is
        // already taken.
        mbs.registerMBean(en, engine_name);
        
        ObjectName alarm_name = new ObjectName("com.mimenix.vcs.jmx:type=Alarm");
        this.alarmMbean = new Alarm();
        mbs.registerMBean(this.alarmMbean, alarm_name);

        // Create an RMI connector server, listening on loopback only: the console connects to localhost
        RMIServerSocketFactory loopback = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        // One socket factory serves both the registry and the connector's RMI objects, so neither
        // listens on external interfaces; a port already in use makes this call throw.
        LocateRegistry.createRegistry(EngineConfig.jmx_port, null, loopback);
        cs = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:"+EngineConfig.jmx_port+"/server"),
                Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback), mbs);
        logger.info("Started JMS Agent Successfully !");
    }
    
    public Engine getEngineMBean(){
        return this.engineMbean;
    }
    
    public Alarm getAlarmMBean(){
        return this.alarmMbean;
    }
    public void start() throws Exception {
        System.out.println("Starting JMXConnectorServer....");
        cs.start();
    }
    
    public void stop() throws Exception {
        cs.stop();
    }
    
}
