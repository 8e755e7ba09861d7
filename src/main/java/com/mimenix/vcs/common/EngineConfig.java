/*
 * Holds engine, peer and monitor settings as public static fields. They are filled from a jconfig
 * Configuration by loadConfig, which Config calls after reading the engine file.
 */
package com.mimenix.vcs.common;

import org.jconfig.Configuration;

/**
 * Vcs engine configuration file
 * 
 */

public class EngineConfig {

	public static String monitorType;

	public static int monitorPort;

	public static boolean monitorEnabled;

	public static String alertType;

	public static int timeout;

	public static String eventClazz;

	public static String peerGroupName;

	public static int peerPriority;

	public static String peerProtocol;

	public static int peerTimeout;

	public static boolean peerEnabled;

	public static int jmx_port;



	/**
	 * Reads each key from its category, using a default when the key is missing. Both timeouts
	 * default to 10*1000 = 10000. The key "timeout" is read separately from the engine and peer
	 * categories, so the two values can differ. A null config fails at the first read.
	 */
	public static void loadConfig(Configuration config)   {

		jmx_port=config.getIntProperty("jmx_port", 9999,"engine");
		timeout=config.getIntProperty("timeout",10*1000,"engine");		
		eventClazz=config.getProperty("router", "","engine");
		
		peerEnabled=config.getBooleanProperty("enabled", false,"peer");
		peerGroupName=config.getProperty("group", "vcs","peer");
		peerPriority=config.getIntProperty("priority",100,"peer");
		peerProtocol=config.getProperty("protocol", "tcp","peer");
		peerTimeout=config.getIntProperty("timeout",10*1000,"peer");
		
		monitorPort=config.getIntProperty("port", 8080,"monitor");
		monitorEnabled=config.getBooleanProperty("enabled", false,"monitor");
		monitorType=config.getProperty("type", "Quantiles","monitor");


	}
}
