/*
 * Reads timer trigger definitions from an XML file with jConfig and keeps them as a list of
 * TimerTrigger. loadConfig loads the file under the configuration name timerTrigger and then calls
 * loadTriggers. loadTriggers turns every category except general into one trigger named after its
 * category.
 */
package com.mimenix.vcs.service.timer;

import com.mimenix.vcs.common.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;

public class TriggerParser {

	static Logger logger = Logger.getLogger(TriggerParser.class);
	
	private final ConfigurationManager cm = ConfigurationManager.getInstance();
	
	/**
	 * Rebuilt on each loadTriggers call; getTriggers returns this live list itself, not a copy.
	 */
	ArrayList<TimerTrigger> triggers = new ArrayList();
	
	public void loadConfig() throws Exception{
		// Create a XML file handler.
        File file = new File(ResourceManager.getTimerServicesPath());
        logger.debug("Timer Service Path:"+file.getName());
        
        XMLFileHandler handler = new XMLFileHandler();
        handler.setFile(file);
        // Load bundle from the XML file.
        try {
			logger.debug("trying to load file config");
        	cm.load(handler, "timerTrigger");
			logger.debug("file config successfully processed");
        	loadTriggers(ConfigurationManager.getConfiguration("timerTrigger"));
        	return;
        } catch (Exception e) {
        	logger.error("can not load file config!");
        	logger.error(e);
			// Callers receive a new Exception with no message or cause, so the details exist only
			// in the log.
			throw new Exception();
        }
	}
	
	public void loadTriggers(Configuration config) throws Exception{
		logger.info("Load Triggers");
		// Cleared first, so loading again replaces the triggers instead of adding duplicates.
		triggers.clear();
		
		if (config != null) {
            String[] cats = config.getCategoryNames();
            
            for(int i=0;i<cats.length;i++){
            	// The general category is never turned into a trigger.
            	if(!"general".equals(cats[i])){
            	
            		Category category = config.getCategory(cats[i]);
            		Properties properties = category.getProperties();
            		
            		if(logger.isDebugEnabled()){
            			logger.debug("CATEGORY NAME:" + category.getCategoryName());
            			logger.debug("PERIOD:" + properties.getProperty("period"));
            			logger.debug("TYPE:" + properties.getProperty("type"));
            			logger.debug("EVENT:" + properties.getProperty("event"));
            		}

            		// period, type and event are null when missing. A missing or non-numeric
            		// start_time makes Integer.valueOf throw, which ends the load and reaches
            		// loadConfig's catch.
            		TimerTrigger trigger = new TimerTrigger(
            				category.getCategoryName(),            							
            				properties.getProperty("period"),
            				properties.getProperty("type"),
            				properties.getProperty("event"),
            				Integer.valueOf(properties.getProperty("start_time"))
						);
            		
            		triggers.add(trigger);
            	}
            }
			logger.info("Load config successfully !");

		}else {
			// With no configuration, the list stays empty and start goes on with no configured
			// triggers.
			logger.error("Can't load config, the Bundle need to declare its config with Framework");
		}
	}

	public ArrayList<TimerTrigger> getTriggers() {
		return triggers;
	}
}
