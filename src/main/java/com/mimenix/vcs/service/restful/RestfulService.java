/*
 * Runs as an engine service that starts one web server thread for each definition RestfulParser
 * reads from the path ResourceManager gives. It also hands out Jersey WebResource clients for
 * URIs. start registers this instance in RestfulStack, parses the definitions and launches each
 * StartWebServer as a daemon thread, keeping the threads in webservers. WebResource objects are
 * kept in the vcs cache of the cache service when one exists, found lazily by getCache.
 */
package com.mimenix.vcs.service.restful;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.mimenix.vcs.common.ResourceManager;
import com.mimenix.vcs.common.VegaThreadFactory;
import com.mimenix.vcs.engine.AbstractService;
import com.mimenix.vcs.engine.AppEngine;
import com.mimenix.vcs.service.cache.CacheService;

import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.apache.log4j.Logger;

public class RestfulService extends AbstractService
{
    static Logger logger = Logger.getLogger(RestfulService.class);
    RestfulParser restfulParser;
    ArrayList<StartWebServer> webservers =new ArrayList<StartWebServer>();
    Ehcache cache = null;
    
    public RestfulService(String description, Properties properties, AppEngine appEngine)
    {
        super(description, properties, appEngine);
        
    }
    
    
    /**
     * Jersey resource for the uri, cached in the "vcs" cache under "restful." plus the uri.
     * Without a cache, a new Client is created on every call.
     */
    public WebResource getCacheWebResource(String uri) throws Exception
    {
        // getCache also fills the cache field, which the lookups below then read directly.
        if(getCache()==null)
        {
            logger.debug("ROUTE: CACHE IS NULL");
            return Client.create().resource(uri);
        }
        
        logger.debug("routeMO: CACHE IS NOT NULL");
        WebResource rclient=null;
        Element element = cache.get("restful."+uri);
        if(element!=null)
        {
            logger.debug("post Restful: Element is not null:"+uri);
            // The stored value is cast back, so any other object kept under a restful. key would
            // make this throw ClassCastException.
            rclient = (WebResource)element.getObjectValue();
        }
        else
        {
            logger.debug("Restful: Element is null:"+uri);
            rclient = Client.create().resource(uri);
            cache.put(new Element("restful."+uri, rclient));
        }
        return rclient;
    }
    
    
    
    /**
     * Returns the vcs cache of the cache service and looks it up only until one is found. While no
     * cache service is registered it returns null, and the next call tries again.
     */
    public Ehcache getCache()
    {
        if(cache!=null)
        {
            return cache;
        }

        if (this.getAppEngine().getServiceManager().getService("cache") != null)
        {
            cache = ((CacheService) this.getAppEngine().getServiceManager().getService("cache")).getCache("vcs");
            return cache;
        }
        return null;
    }
    
	@Override
	public boolean start() {
		
		 try
	        {
	            logger.info("Start Restful");
	            
	            // Set before parsing, so RestfulStack refers to this service even when loading
	            // then fails.
	            RestfulStack.setRestfulService(this);
	            restfulParser = new RestfulParser(ResourceManager.getRestfulServicesPath());
	            restfulParser.loadRestful();
	            
	            if(restfulParser.getRestfuls().size()>0)
	            {
	                Restful restful;
	                StartWebServer webserver;
	                for(int i=0;i<restfulParser.getRestfuls().size();i++)
	                {
	                    restful = restfulParser.getRestfuls().get(i);
	                    // A failure for one definition is logged and the loop goes on to the next.
	                    // A server that fails inside its own thread is still added, because errors
	                    // in run are not seen here.
	                    try
	                    {
	                        webserver = new StartWebServer(restful);
	                        // Daemon threads do not keep the JVM running on their own.
	                        webserver.setDaemon(true);
	                        webserver.start();
	                        webservers.add(webserver);
	                    }
	                    catch(Exception e)
	                    {
	                    	e.printStackTrace();
	                    	logger.error(e);
	                    }
	                }
	            }
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	            logger.error(e.getStackTrace());
	            // the config could not be loaded: no web server runs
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
    public String onCommand(String command,String[] args)
    {
        // Every command is printed and answered with OK; args are ignored.
        System.out.println("COMMAND:"+command);
        return "OK";
    }
	
	 /**
	  * Builds an executor whose work queue holds at most sizePool tasks. Threads beyond minPool
	  * start only when that queue is full, and tasks are rejected once maxPool threads are busy.
	  * For example, with minPool 2, maxPool 4 and sizePool 10 and no task finishing, tasks 1 and 2
	  * start threads, tasks 3 to 12 wait in the queue, tasks 13 and 14 start threads, and task 15
	  * is rejected.
	  */
	 public ThreadPoolExecutor createPool(String name,int minPool,int maxPool,int keepAliveTime,TimeUnit unit,int sizePool)
	    {
	        BlockingQueue<Runnable> workQueue;
	        workQueue = new ArrayBlockingQueue<Runnable>(sizePool);
	        return new ThreadPoolExecutor(minPool, maxPool, keepAliveTime, unit, workQueue, new VegaThreadFactory(name));
	    }

}
