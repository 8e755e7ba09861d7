/*
 * Routes each event to a single handler chosen by the event's exact runtime class, and runs it in
 * a task handed to the engine through submit rather than inline. registerChannel fills a map
 * shared with those tasks. dispatch counts the event, then submits a task that looks up the
 * handler when it runs and calls onEvent only if that handler, seen as a bundle, is STARTED. The
 * other dispatch overloads, callback and unregistration do nothing, and isMaster always reports
 * true.
 */
package com.mimenix.vcs.event.sync;

import com.google.common.collect.Multimap;
import com.mimenix.vcs.engine.AbstractBundle;
import com.mimenix.vcs.engine.AppEngine;
import com.mimenix.vcs.engine.Bundle;
import com.mimenix.vcs.event.Callback;
import com.mimenix.vcs.event.DynamicRouter;
import com.mimenix.vcs.event.Event;
import com.mimenix.vcs.event.EventHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * This sample list version doesn't support REMOTE events
 * 
 * 
 */
public class SyncEventDispatcher implements DynamicRouter<Event> {
	static transient Logger logger = Logger.getLogger(SyncEventDispatcher.class);
	/**
	 * Holds one handler per event class, so registering the same class again replaces the earlier
	 * handler. Keys are exact classes, so a subclass of a registered event type finds no entry.
	 */
	Map<Class<? extends Event>, EventHandler> handlers = new HashMap<Class<? extends Event>, EventHandler>();
	/**
	 * Counts accepted dispatch calls, including events later found to have no handler.
	 */
	AtomicLong sequence = new AtomicLong(0);
	AppEngine serviceEngine;

	public SyncEventDispatcher(AppEngine engine) {
		this.serviceEngine = engine;
	}

	public void start() {
		logger.info("Start Event Router");
	}

	public void stop() {
		logger.info("Stop Event Router");
	}

	@Override
	public Multimap<Class<? extends Event>, EventHandler> getEventHandlers() {
		return null;
	}

	public void reload() {
		logger.info("Reload Event Router");
	}

	public void registerChannel(Class<? extends Event> eventType, EventHandler<? extends Event> handler) {
		logger.info("******* REGISTER HERE");
		handlers.put(eventType, handler);

	}

	/**
	 * Dispatch event to its registered handler
	 * Do not block event, execute in Background thread
	 */
	@Override
	public void dispatch(final Event paramEvent) throws Exception {
		if (paramEvent == null)
			throw new NullPointerException();
		sequence.getAndIncrement();
		logger.info("Fire event:" + paramEvent.getClass());
		Callable task = new Callable() {
			@Override
			public Integer call() {
				// The lookup happens when the task executes, so a handler registered after
				// dispatch but before execution still receives the event.
				EventHandler handler = handlers.get(paramEvent.getClass());
				if (handler != null) {
					// Handlers must be AbstractBundle instances; any other handler makes this cast
					// throw inside the task rather than in dispatch.
					AbstractBundle srv = (AbstractBundle) handler;
					if (srv.getStatus().equals(Bundle.BUNDLE_STATUS.STARTED)) {
						handler.onEvent(paramEvent);
					}
					else {
						logger.error("Can't handle event:" + paramEvent.getClass()+", the bundle:" + srv.getName() + " has not finished started yet !");
					}
				}
				else {
					logger.warn("Can't found handler for event:" + paramEvent.getClass());
				}
				return 0;
			}
		};
		// dispatch does not wait on the task itself; when onEvent runs depends on the engine.
		this.serviceEngine.submit(task);

	}

	public String getEnvinroments() {
		return "";
	}

	@Override
	public Object dispatch(Event t, int time, TimeUnit tu) throws Exception {
		return null;
	}

	@Override
	public void callback(Event t, Object resp) {

	}

	@Override
	public boolean isMaster() {
		return true;
	}

	@Override
	public void dispatch(Event t, Callback back) throws Exception {
		logger.debug("Do nothing");

	}

	@Override
	public void unRegisterChannel(Class<? extends Event> eventType, EventHandler<? extends Event> handler) {

	}

	@Override
	public void dispatch(Event t, Boolean hasConfirm) throws Exception {

	}

	@Override
	public void dispatch(Event t, Callback back, Boolean hasConfirm) throws Exception {

	}

	@Override
	public Object dispatch(Event t, int time, TimeUnit tu, Boolean hasConfirm) throws Exception {
		return null;
	}

}
