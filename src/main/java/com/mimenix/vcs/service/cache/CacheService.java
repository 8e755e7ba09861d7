/*
 * Service that owns an Ehcache CacheManager built from the configuration file at
 * ResourceManager.getCachePath() and lets other code look up or remove caches by name. start must
 * succeed before getCache or removeCache is used, since cacheManager is only set there.
 */
package com.mimenix.vcs.service.cache;

import com.mimenix.vcs.common.ResourceManager;
import com.mimenix.vcs.engine.AbstractService;
import com.mimenix.vcs.engine.AppEngine;

import java.util.Properties;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

import org.apache.log4j.Logger;

public class CacheService extends AbstractService{
	
	static Logger logger = Logger.getLogger(CacheService.class);
	
	CacheManager cacheManager;	
	
	public CacheService(String name,Properties properties, AppEngine engine) {		
		super(name,properties,engine);
		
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

	@Override
	public boolean start() {
		try{
			logger.info("Start Cache Service:"+ResourceManager.getCachePath());
			cacheManager = new CacheManager(ResourceManager.getCachePath());			                                                      											
			logger.info("Start Cache Service OK");			
			return true;
			
		}
		catch(Exception ex){		
			ex.printStackTrace();
			logger.error(ex.getStackTrace());		
			// A failed start leaves cacheManager null; stop then fails inside its try and returns
			// false.
			return false;
		}
	}

	@Override
	public boolean stop() {
		try{
			cacheManager.shutdown();
			return true;
		}
		catch(Exception ex){
			ex.printStackTrace();			
			return false;
		}
	}
	

	/**
	 * Looks the name up in the manager created in start.
	 */
	public Ehcache getCache(String name){
		return cacheManager.getEhcache(name);		
	}
	
	public void removeCache(String cache){
		cacheManager.removeCache(cache);
	}
	
	

	

}
