/*
 * Reads REST server definitions from an XML file through jconfig. loadConfig loads the file under
 * the configuration name restfulConfig and fetches it back. loadRestful calls loadConfig, then
 * turns every category except general into a Restful. It keeps them in a list that getRestfuls
 * returns.
 */
package com.mimenix.vcs.service.restful;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;

public class RestfulParser
{
   static Logger logger = Logger.getLogger(RestfulParser.class);
   private final ConfigurationManager cm = ConfigurationManager.getInstance();

   ArrayList<Restful> restfuls = new ArrayList<Restful>();
    private Configuration config;
   String restfulPath;

   public RestfulParser(String restfulPath)
   {
      this.restfulPath = restfulPath;
   }

   public void loadConfig() throws Exception
   {
      XMLFileHandler handler;
      File file;

      file = new File(restfulPath);

      logger.debug("Restful Service Path:" + file.getName());

      handler = new XMLFileHandler();
      handler.setFile(file);

      try
      {
         logger.debug("trying to load file config");
         // Loading registers the file with the shared ConfigurationManager under restfulConfig,
         // which is the name the static lookup below fetches.
         this.cm.load(handler, "restfulConfig");

         logger.debug("file config successfully processed");

         config = ConfigurationManager.getConfiguration("restfulConfig");
      }
      catch (Exception e)
      {
         logger.error("can not load file config!");
         logger.error(e);
         // The cause is only logged, so callers get a plain Exception with no message or cause.
         throw new Exception();
      }
   }

   /**
    * Load the restful server definitions from the configured file
    * 
    * @throws Exception
    */
   public void loadRestful() throws Exception
   {
      logger.info("Load Triggers");
      loadConfig();
      // The list is cleared only after loadConfig succeeds, so a failed load throws first and
      // leaves the previous list as it was.
      restfuls.clear();
      String[] cat;
      Category category;
      Properties properties;

      if (config != null)
      {
         cat = config.getCategoryNames();

         for (int i = 0; i < cat.length; i++)
         {
            if (!"general".equals(cat[i]))
            {
               category = config.getCategory(cat[i]);
               properties = category.getProperties();
               if (logger.isDebugEnabled())
               {
                  logger.debug("CATEGORY NAME:" + category.getCategoryName());
                  logger.debug("resourceConfigClass:" + properties.getProperty("resourceConfigClass"));
                  logger.debug("resourcePackages:" + properties.getProperty("resourcePackages"));
                  logger.debug("port:" + properties.getProperty("port"));
               }

               // port must be a decimal integer string. A missing port makes Integer.valueOf throw
               // NumberFormatException, which ends the loop and leaves the definitions added so
               // far in the list.
               Restful restful = new Restful(properties.getProperty("resourceConfigClass"),properties.getProperty("resourcePackages"),Integer.valueOf(properties.getProperty("port")));
               restfuls.add(restful);
            }
         }

         logger.info("Load config successfully !");
      }
      else
      {
         logger.error("Can't load config, the Bundle need to declare its config with Framework");
      }

   }

   public ArrayList<Restful> getRestfuls()
   {
      return restfuls;
   }
}
