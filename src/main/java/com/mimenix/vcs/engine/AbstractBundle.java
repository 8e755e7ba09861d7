/*
 * Base for bundles: it keeps a bundle's name, type, status and engine, and passes outgoing events
 * and channel registrations to the engine's event router. Incoming events arrive through onEvent,
 * which calls a public handler method on the subclass by reflection. Handlers only run while the
 * status is STARTED. setEngine must be called before any dispatch, callback or registerEvent call,
 * because each of them reads the event router from the engine.
 */
package com.mimenix.vcs.engine;

import com.mimenix.vcs.event.Callback;
import com.mimenix.vcs.event.Event;
import com.mimenix.vcs.event.EventHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class AbstractBundle implements Bundle, EventHandler<Event> {
	static transient Logger logger = Logger.getLogger(AbstractBundle.class);
	String name = "";
	AppEngine engine = null;
	BUNDLE_TYPE bundleType;
	BUNDLE_STATUS bundleStatus;

	public AbstractBundle() {
		// Starting as STOPPED means onEvent's getStatus().equals never sees a null status unless
		// setStatus(null) is called later.
		this.setStatus(BUNDLE_STATUS.STOPPED);
	}

	@Override
	public void setType(BUNDLE_TYPE type) {
		this.bundleType = type;
	}

	@Override
	public BUNDLE_TYPE getType() {
		return this.bundleType;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		// The name is stored lowercased, so "Mail" is kept as "mail". A null name throws
		// NullPointerException.
		this.name = name.toLowerCase();
	}

	public void setEngine(AppEngine engine) {
		this.engine = engine;
	}

	public AppEngine getEngine() {
		return this.engine;
	}

	@Override
	public BUNDLE_STATUS getStatus() {
		return this.bundleStatus;
	}

	@Override
	public void setStatus(BUNDLE_STATUS bundleStatus) {
		this.bundleStatus = bundleStatus;
	}

	@Override
	public abstract boolean start();

	@Override
	public abstract boolean stop();

	@Override
	public abstract boolean reload();

	/*
	 * Register Event, if bundle need to receive event
	 */
	@Override
	public abstract void register();

	public abstract String onCommand(String cmd, HashMap<String, String> args);

	/*
	 * Send Event to another bundle interface
	 */
	@Override
	public void dispatch(Event event) throws Exception {
		// With no engine set, this and the other router calls throw NullPointerException.
		this.engine.getEventRouter().dispatch(event);
	}
	
	public void callback(Event e, Object data) {
		this.engine.getEventRouter().callback(e, data);		
	}
	
	@Override
	public void dispatch(Event event, Callback callback) throws Exception {
		this.engine.getEventRouter().dispatch(event, callback);
	}
	
	@Override
	public Object dispatch(Event event, int timeout, TimeUnit unit) throws Exception {
		return this.engine.getEventRouter().dispatch(event, timeout, unit);
	}


	/*
	 * Register Event Channel
	 */
	@Override
	public void registerEvent(Class<?> source) throws Exception {
		this.engine.getEventRouter().registerChannel(source, this);
	}

	/*
	 * Entry point of Bundle to receive Event
	 */
	@Override
	public void onEvent(Event event) {
		// Events that arrive while the bundle is STARTING, STOPPING or STOPPED are logged and
		// dropped, not queued.
		if (this.getStatus().equals(BUNDLE_STATUS.STARTED)) {
			String methodName = "on" + event.getClass().getSimpleName();
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("onEvent method name:" + event.getType());
					logger.debug("get Method:" + methodName);
				}

				// getMethod finds only public methods whose single parameter is exactly the
				// event's runtime class. For example, a LoginEvent needs a public
				// onLoginEvent(LoginEvent). If there is no such method, NoSuchMethodException goes
				// to the outer catch.
				Method method = this.getClass().getMethod(methodName,
						event.getClass());
				
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("invoke method:" + methodName);
					}

					// An exception thrown by the handler arrives wrapped in
					// InvocationTargetException and is logged here, so it never reaches the
					// router.
					method.invoke(this, event);

				} catch (Exception e) {
					logger.error(e.getStackTrace());
					e.printStackTrace();
				}

			} catch (Exception e) {
				logger.error(e.getStackTrace());
				e.printStackTrace();
			}
		} else {
			logger.error("Can't handle event:" + event.getClass()
					+ ", the bundle:" + this.getName()
					+ " has not finished started yet !");
		}
	}
}
