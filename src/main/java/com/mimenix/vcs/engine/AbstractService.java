/*
 * Base for services built with a name, a Properties set and the engine. Each service starts in
 * STOPPED, and subclasses supply start, stop, reload and onCommand. onCommand gets the command
 * arguments as a raw array already split on commas.
 */
package com.mimenix.vcs.engine;

import java.util.Properties;

public abstract class AbstractService {

	Properties properties;
	String name;
	SERVICE_STATUS status;
	AppEngine engine;

	public AbstractService(String name, Properties properties, AppEngine engine) {
		this.properties = properties;
		this.name = name;
		this.setStatus(SERVICE_STATUS.STOPPED);
		this.engine = engine;
	}
	
	public abstract boolean start();

	public abstract boolean stop();

	public abstract boolean reload();
	
	public abstract String onCommand(String cmd, String []args);

	public Properties getProperties() {
		return properties;
	}

	public String getName() {
		return name;
	}

	public SERVICE_STATUS getStatus() {
		return status;
	}

	public void setStatus(SERVICE_STATUS status) {
		this.status = status;
	}
	
	public AppEngine getAppEngine() {
		return this.engine;
	}
	
	public static enum SERVICE_STATUS {
		STOPPING, STOPPED, STARTING, STARTED
	}
}
