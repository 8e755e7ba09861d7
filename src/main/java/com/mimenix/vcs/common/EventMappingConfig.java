/*
 * Maps event classes to the bundles that handle them. loadConfig reads the event-router XML into a
 * static multimap: each category name is an event class name, and each property key in it names a
 * bundle. registerEventMapping then instantiates each event class, looks up each bundle in the
 * engine's bundle manager and registers it as a channel for that event's type. loadConfig must run
 * first, and bundles must already be registered for the lookups to succeed.
 */
package com.mimenix.vcs.common;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.mimenix.vcs.engine.AbstractBundle;
import com.mimenix.vcs.engine.AppEngine;
import com.mimenix.vcs.event.Event;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;

/**
 * Manage XML configuration file
 * 
 */

public class EventMappingConfig {


	static transient Logger logger = Logger
			.getLogger(EventMappingConfig.class);

	/**
	 * Keyed by event class name and holding bundle names. Being a HashMultimap, it stores a
	 * repeated pair only once.
	 */
	public static Multimap<String, String> events;



	@SuppressWarnings("unchecked")
	public static void loadConfig() {

		// The map is replaced on every call, so after a failed load it is empty rather than
		// holding old entries.
		events = HashMultimap.create();

		try {
			ConfigurationManager cm = ConfigurationManager.getInstance();
			File f = new File(ResourceManager.getConfigEventMappingPath());
			XMLFileHandler file = new XMLFileHandler();
			file.setFile(f);

			cm.load(file, "eventMappingConfig");

			Configuration config = cm.getConfiguration("eventMappingConfig");

			loadEvents(config);

		} catch (Exception e) {


			logger.error(e);
			e.printStackTrace();
		}

	}


	private static void loadEvents(Configuration config) {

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


				// The category named general is skipped and never becomes an event.
				if (!tempCat.getCategoryName().equals("general")) {

					if (logger.isDebugEnabled()) {
						logger.debug("event name:" + tempCat.getCategoryName());
					}

					// Only the property keys are used; their values are ignored.
					Enumeration e = tempCat.getProperties().keys();
					while (e.hasMoreElements()) {

						String p = (String) e.nextElement();


						events.put(tempCat.getCategoryName(), p);
						if (logger.isDebugEnabled()) {
							logger.debug("event:" + tempCat.getCategoryName()
									+ "---- handler:" + p);
						}
					}
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Load events OK !!");
		}
	}



	public static void registerEventMapping(AppEngine appEngine) {

		if (logger.isDebugEnabled()) {
			logger.debug("Register Event Mapping");
		}

		// Stays null until loadConfig has run, so calling this first fails here.
		Iterator<String> it = events.keySet().iterator();

		logger.debug("BUNDLE SIZE:"+appEngine.getBundleManager().getBundles().size());


		while (it.hasNext()) {
			String eventKey = it.next();

			Collection<String> target = events.get(eventKey);

			try {
				// The key must be a fully qualified class name with a public no-argument
				// constructor. Otherwise this event and all its bundles are skipped and the error
				// is logged.
				Class clazz = Class.forName(eventKey);
				Constructor c = clazz.getConstructor();

				Event event = (Event) c.newInstance();

				logger.debug("Class Type:"+event.getType());

				logger.debug("Event:" + eventKey + " is available !");
				Iterator tit = target.iterator();
				while (tit.hasNext()) {


					try {

						String bundleName=(String) tit.next();

						// A missing bundle is logged and only that pair is skipped; other bundles
						// for the same event still register.
						Object obj = appEngine.getBundleManager().getBundle(bundleName);

						if (obj != null) {

							AbstractBundle b=(AbstractBundle)obj;	

							logger.info("-- BUNDLE:" + b.getName()+" is available");

							// Channels are keyed by the type the new event instance reports, not
							// by the class name.
							appEngine.getEventRouter().registerChannel(event.getType(), b);

						} else {
							logger.error("Bundle:" + bundleName
									+ " is not available");
						}

					} catch (Exception e) {

						logger.error(e);
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e);
			}
		}

	}
}
