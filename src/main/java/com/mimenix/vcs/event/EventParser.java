/*
 * Reads the event-to-service mapping from the XML file at
 * ResourceManager.getConfigEventMappingPath() through jconfig and keeps it as a map from event
 * name to service name. loadEventServiceMapping fills the map from the properties of the "events"
 * category. getEventMapping returns that same map object, so callers also see the result of later
 * reloads.
 */
package com.mimenix.vcs.event;

import com.mimenix.vcs.common.ResourceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;

public class EventParser {
	static transient Logger logger = Logger.getLogger(EventParser.class);
	static final ConfigurationManager cm = ConfigurationManager.getInstance();
	private HashMap<String, String> eventMapping = new HashMap<String, String>();
	private Configuration eventConfig;
	
	public EventParser(){	
		
	}
	
	public void loadEventServiceMapping() {
		logger.info("Load Events Service Mapping");
		// The map is cleared first, so a reload keeps no old entries; if loading then fails, the
		// map stays empty or holds only the entries read before the failure.
		eventMapping.clear();
		try {
			File classPathFile = new File(ResourceManager.getConfigEventMappingPath());
			if (logger.isDebugEnabled()) {
				logger.debug("loading config:"
						+ ResourceManager.getConfigEventMappingPath());
			}
			XMLFileHandler handler = new XMLFileHandler();
			handler.setFile(classPathFile);
			// The file is registered under the name EventConfig in the static shared
			// ConfigurationManager and read back by that name on the next lines.
			cm.load(handler, "EventConfig");
			if (logger.isDebugEnabled()) {
				logger.debug("load file config:"
						+ ResourceManager.getConfigEventMappingPath()
						+ " successfully processed !");
			}
			eventConfig = cm.getConfiguration("EventConfig");

			Category category = eventConfig.getCategory("events");
			String key, value;

			if (category != null) {
				Set<String> propertyNames = category.getProperties().stringPropertyNames();
				Iterator<String> itr = propertyNames.iterator();
				while (itr.hasNext()) {
					key = itr.next();
					value = category.getProperty(key);
					logger.info("Mapping Event name:" + key + " -- ServiceName:"
							+ value);
					eventMapping.put(key, value);
				}

			} else {
				logger.error("Can't load event mapping !");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Can't load config file:" + ResourceManager.getConfigEventMappingPath());
		}
	}

	public HashMap<String, String> getEventMapping() {
		return eventMapping;
	}
}
