/*
 * Service wrapper around AlertClient: start builds a client for the URL in the "server" property,
 * stop ends its threads, and alert forwards to the client.
 */
package com.mimenix.vcs.service.alert;

import com.mimenix.vcs.engine.AbstractService;
import com.mimenix.vcs.engine.AppEngine;

import java.util.Properties;

import org.apache.log4j.Logger;

public class AlertService extends AbstractService{
	
	
	
	static Logger logger = Logger.getLogger(AlertService.class);
	
	AlertClient alertClient;
	
	public AlertService(String name,Properties properties, AppEngine engine) {
		super(name, properties,engine);	      
	}

	
	@Override
	public boolean start() {
		
		logger.debug("Monitor Server:"+getProperties().getProperty("server"));
		alertClient = new AlertClient(getProperties().getProperty("server"));
		return true;
	}

	@Override
	public boolean stop() {
		System.out.println("Stop Service: Alert");
		// the client's threads end with the service; start makes a new client
		if (alertClient != null) {
			// shutdown lets already submitted deliveries finish but takes no new ones; the
			// interrupt then stops the scanner.
			alertClient.executor.shutdown();
			alertClient.alertThread.interrupt();
		}
		return true;
	}


	@Override
	public boolean reload() {
		return true;
	}


	@Override
	public String onCommand(String command,String []args) {
		System.out.println("COMMAND:"+command);				
		return "OK";
	}

	/**
	 * Requires start to have run first; before that alertClient is null.
	 */
	public void alert(String serviceName,String sourceName,  String description, int errorCode){
			alertClient.alert(serviceName,sourceName, description, errorCode);    
	}

	

}
