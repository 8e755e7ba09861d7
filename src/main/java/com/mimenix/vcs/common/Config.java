/*
 * Loads the engine XML file into the shared jconfig manager under the name engineConfig. It then
 * hands the resulting configuration to EngineConfig, which copies the values into its static
 * fields.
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

public class Config {


	static Logger logger = Logger.getLogger(Config.class);

	final static ConfigurationManager cm = ConfigurationManager.getInstance();

	private static Configuration config;


	/**
	 * Constructing an instance resets the static configuration reference to null.
	 */
	public Config() {
		config = null;
	}

	
	public static void loadConfig()  throws Exception {
		// get config from xml file
		File f = new File(ResourceManager.getEngineConfigPath());
		logger.info(f.getName());

		XMLFileHandler file = new XMLFileHandler();
		file.setFile(f);

		try {
			logger.info("trying to load file config");
			cm.load(file, "engineConfig");
			logger.info("file config successfully processed");
			config = cm.getConfiguration("engineConfig");
			EngineConfig.loadConfig(config);
		} catch (Exception e) {

			logger.error("can not load file config!");
			logger.error(e);
			// Any failure, including one raised inside EngineConfig, is logged and replaced by a
			// new bare Exception.
			throw new Exception();
		}
	}

}
