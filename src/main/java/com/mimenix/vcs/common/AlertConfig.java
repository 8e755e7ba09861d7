/*
 * Loads alert settings from the alert XML file into public static fields, which other code reads
 * directly once loadConfig has run. The file is registered with the shared jconfig manager under
 * the name alertConfig. Values are then read from its nagios and rmi categories.
 */
package com.mimenix.vcs.common;

import java.io.File;

import org.apache.log4j.Logger;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;

/**
 * Manage XML configuration file
 * 
 */

public class AlertConfig {


	static Logger logger = Logger.getLogger(AlertConfig.class);

	final static ConfigurationManager cm = ConfigurationManager.getInstance();

	static Configuration config;


	public static String nagios_host;

	public static int nagios_port;

	public static String nagios_password;

	public static String nagios_encryption;

	public static String rmi_host;

	public static String rmi_serviceName;

	public static int rmi_port;
	

	/**
	 * Because the field is static, creating any instance clears the shared configuration
	 * reference.
	 */
	public AlertConfig() {
		config = null;
	}


	public static void loadConfig()  throws Exception {
		// get config from xml file
		File f = new File(ResourceManager.getAlertConfigPath());
		logger.info(f.getName());

		XMLFileHandler file = new XMLFileHandler();
		file.setFile(f);

		try {
			logger.info("trying to load file config");
			cm.load(file, "alertConfig");
			logger.info("file config successfully processed");
			config = cm.getConfiguration("alertConfig");
			// Each read falls back to a default when its key is absent. For example, nagios_port
			// becomes 5671 and rmi_port becomes 123.
			nagios_host=config.getProperty("host", "localhost", "nagios");
			nagios_port=config.getIntProperty("port", 5671, "nagios");
			nagios_password=config.getProperty("password", "", "nagios");
			nagios_encryption=config.getProperty("encryption", "XOR", "nagios");
			rmi_host=config.getProperty("host", "localhost", "rmi");
			rmi_serviceName=config.getProperty("name", "", "rmi");
			rmi_port=config.getIntProperty("port", 123, "rmi");

		} catch (Exception e) {

			logger.error("can not load file config!");
			logger.error(e);
			// Throws a new plain Exception, so callers learn only that loading failed; the cause
			// appears solely in the log.
			throw new Exception();
		}
	}


}
