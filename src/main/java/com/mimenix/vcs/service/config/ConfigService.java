/*
 * Loads XML configuration through jconfig's ConfigurationManager. start loads the engine file from
 * ResourceManager.getConfigBundlesPath() under the name "engineConfig". getConfigPath then reads
 * file paths out of that configuration, and getConfig loads the file at such a path as its own
 * named configuration. The engine configuration is held in a static field, so every instance
 * shares it and each new instance resets it to null.
 */
package com.mimenix.vcs.service.config;

import com.mimenix.vcs.common.ResourceManager;
import com.mimenix.vcs.engine.AbstractService;
import com.mimenix.vcs.engine.AppEngine;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.handler.XMLFileHandler;

public class ConfigService extends AbstractService {
    static transient Logger logger = Logger.getLogger(ConfigService.class);
    private final ConfigurationManager cm = ConfigurationManager.getInstance();
     private static Configuration config;
    
    public ConfigService(String name,Properties properties, AppEngine engine) {
       super(name, properties,engine);
       config = null;
    }
    

    public void loadConfig() throws Exception {
            

            File cfg = new File(ResourceManager.getConfigBundlesPath());           
            logger.info(cfg.getName());
            XMLFileHandler handler = new XMLFileHandler();
            handler.setFile(cfg);

            try {                
                logger.info("trying to load file config");
                cm.load(handler, "engineConfig");
                logger.info("file config successfully processed");
                config = cm.getConfiguration("engineConfig");
            } catch (Exception e) {
                logger.error("can not load file config!");
                logger.error(e);
                // The thrown Exception carries no message or cause; the original is only logged.
                throw new Exception();
            }
    }

    /**
     * Needs start to have loaded the engine configuration first, because config is null until
     * then.
     */
    public String getConfigPath(String category,String nodename) {
    	return config.getProperty(category, "unknown", nodename); 
            
    }

    public Configuration getConfig(String category,String nodename) {
        Configuration cfg = null;
        
        // Registers the file under "category.nodename": e.g. category "db" and nodename "main"
        // give "db.main".
        String name = category+"."+nodename;
        String value = getConfigPath(category,nodename);

        if (value != null) {
            try {
                // load from file
            	
                File cfgFile = new File(value);
                                
                logger.info(cfgFile.getName());
                XMLFileHandler handler = new XMLFileHandler();
                
                handler.setFile(cfgFile);
                logger.info("trying to load file config");
                cm.load(handler, name);

                logger.info("file config successfully processed");

                cfg = cm.getConfiguration(name);
            } catch (ConfigurationManagerException e) {
                e.printStackTrace();
                logger.error(e);
                cfg = null;
            }
        }       
        return cfg;
    }

	@Override
	public boolean start() {
        try {
            loadConfig();
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();                
            // A load failure makes start report false.
            return false;
        }
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	@Override
	public boolean reload() {
		return true;
	}

	@Override
	public String onCommand(String command, String[] args) {
		System.out.println("COMMAND:"+command);				
		return "OK";
	}
    
}
