/*
 * Reads the services XML file and keeps one Properties object per service in a static map, keyed
 * by category name, that getServices exposes. loadConfig builds a fresh map and fills it through
 * loadServices. Errors are logged and swallowed, leaving the map empty or partly filled.
 */
package com.mimenix.vcs.common;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;

/**
 * Manage XML configuration file
 * 
 */

public class ServiceConfig {


	static Logger logger = Logger
			.getLogger(ServiceConfig.class);

	/**
	 * Stays null until loadConfig runs.
	 */
	static HashMap<String,Properties> services;



	@SuppressWarnings("unchecked")
	public static void loadConfig() {
		try {
			services=new HashMap<String,Properties>();

			ConfigurationManager cm = ConfigurationManager.getInstance();
			File f = new File(ResourceManager.getConfigServicesPath());
			XMLFileHandler file = new XMLFileHandler();
			file.setFile(f);

			cm.load(file, "servicesConfig");

			Configuration config = cm.getConfiguration("servicesConfig");

			loadServices(config);

		} catch (Exception e) {


			logger.error(e);
			e.printStackTrace();
		}

	}


	/**
	 * Returns the stored map itself, so a change made by one caller is seen by every other caller.
	 */
	public static HashMap<String, Properties> getServices(){

		return services;
	}


	/**
	 * Expects services to be non-null, so it must follow the map creation in loadConfig. For
	 * example, a category web with keys port and host yields an entry web holding both key-value
	 * pairs.
	 */
	public static void loadServices(Configuration config) {

		if (logger.isDebugEnabled()) {
			logger.debug("Load Events");
		}

		String[] catNames = config.getCategoryNames();
		if (catNames.length > 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("leng:" + catNames.length);
			}
			Category tempCat;

			// only the "general" category is ignored

			for (int i = 0; i < catNames.length; i++) {
				tempCat = config.getCategory(catNames[i]);


				// The category named general is skipped and never becomes a service.
				if (!catNames[i].equals("general")) {

					if (logger.isDebugEnabled()) {
						logger.debug("service name:" + catNames[i]);
					}
					Properties p=new Properties();


					Enumeration e = tempCat.getProperties().keys();
					logger.debug("Property size:"+tempCat.getProperties().size());

					while (e.hasMoreElements()) {

						
						String s = (String) e.nextElement();

						// Copies each key together with its value, unlike the event mapping, which
						// keeps only keys.
						p.put(s, tempCat.getProperty(s));


						if (logger.isDebugEnabled()) {
							logger.debug("service:" + tempCat.getCategoryName()
									+ "---- property:" + s);
						}
					}
					
					services.put(catNames[i], p);
				}
			}
		}
	}



}
