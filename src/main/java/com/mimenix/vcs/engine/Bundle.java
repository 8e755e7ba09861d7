package com.mimenix.vcs.engine;

import com.mimenix.vcs.event.Callback;
import com.mimenix.vcs.event.Event;

import java.util.concurrent.TimeUnit;

/**
 * Contract for bundles that the engine loads, runs and routes events to.
 */
public interface Bundle {
	public boolean start();

	public boolean stop();

	public boolean reload();

	/**
	 * Register Bundle as a listerner
	 */
	public void register();

	/**
	 * Send Event to another bundle interface
	 */
	public void dispatch(Event event) throws Exception;

	/**
	 * Send Event to another bundle interface
	 */
	public void dispatch(Event event, Callback callback) throws Exception;
	
	/**
	 * Send Event to another bundle interface
	 */
	public Object dispatch(Event event, int timeout, TimeUnit unit)
			throws Exception;;

	/**
	 * Register Event Channel
	 */
	public void registerEvent(Class<?> source) throws Exception;

	public BUNDLE_STATUS getStatus();

	public void setStatus(BUNDLE_STATUS status);

	public String getName();

	public void setName(String name);

	public BUNDLE_TYPE getType();

	public void setType(BUNDLE_TYPE type);

	static enum BUNDLE_TYPE {
		SERVICE, ADAPTOR
	}

	/**
	 * STARTED is the only status in which AbstractBundle delivers events, and the only one
	 * getActiveEvents counts as active.
	 */
	static enum BUNDLE_STATUS {
		STOPPING, STOPPED, STARTING, STARTED
	}
}
