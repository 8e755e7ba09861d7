/*
 * Builds and runs the application: it loads configuration, starts JMX, sets up performance
 * monitoring, and creates the event router, bundle and service managers, optional peer stack and
 * thread pools. start brings up services, bundles, the router and then peers. shutdown stops them
 * and exits the JVM. Tasks are sent to per-bundle thread pools, with the "engine" pool as
 * fallback. Text commands are parsed here and passed to a named bundle or service, or answered
 * directly with status listings.
 */
package com.mimenix.vcs.engine;

import com.mimenix.vcs.common.Config;
import com.mimenix.vcs.common.EngineConfig;
import com.mimenix.vcs.event.DynamicRouter;
import com.mimenix.vcs.event.EventHandler;
import com.mimenix.vcs.event.EventRouterFactory;
import com.mimenix.vcs.jmx.RemoteJMXAgent;
import com.mimenix.vcs.jndi.ServerContextFactoryBuilder;
import com.mimenix.vcs.peer.stack.PeerStackFactory;
import com.mimenix.vcs.peer.stack.PeerStackInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.spi.NamingManager;

import org.apache.log4j.Logger;
import org.javasimon.SimonManager;
import org.javasimon.callback.calltree.CallTreeCallback;
import org.javasimon.callback.quantiles.AutoQuantilesCallback;
import org.javasimon.callback.timeline.TimelineCallback;

public class AppEngine {
	static transient Logger logger = Logger.getLogger(AppEngine.class);
	/**
	 * This pool takes any task whose bundle has no pool of its own.
	 */
	public static final String ENGINE_POOL_NAME = "engine";

	DynamicRouter eventRouter;
	BundleManager bundleManager;
	ServiceManager serviceManager;
	ThreadPoolManager threadPoolManager = null;
	RemoteJMXAgent jmxAgent;
	StartWebServer webServer;
	PeerStackInterface peerStack;

	public RemoteJMXAgent getJMXAgent() {
		return this.jmxAgent;
	}
	
	
	public AppEngine(int smtpPort, int httpPort, int telnetPort, int sshPort)
			throws Exception {

		
		// A config load failure is only logged, and construction goes on with whatever
		// EngineConfig already holds.
		try {
			Config.loadConfig();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		} 
		
		try {
			System.out.println("Starting JMX Server ... ");
			jmxAgent = new RemoteJMXAgent(this);
			jmxAgent.start();
			System.out.println("Start JMX Server successfully !");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Fail to start JMX Server !");
		}

		bundleManager = new BundleManager(this);
		serviceManager = new ServiceManager(this);
		// This builder must be in place before the InitialContext is created below. NamingManager
		// accepts a builder only once per JVM, so a second AppEngine in the same JVM throws
		// IllegalStateException here.
		NamingManager.setInitialContextFactoryBuilder(new ServerContextFactoryBuilder());

		if (logger.isDebugEnabled()) {
			logger.debug("Event Class:" + EngineConfig.eventClazz);
		}

		if (EngineConfig.monitorEnabled) {
			SimonManager.enable();
			// monitorType is trimmed and compared ignoring case, so " TimeLine " selects the
			// timeline callback. Any other value enables monitoring with no callback added.
			if (EngineConfig.monitorType.trim().toLowerCase()
					.equalsIgnoreCase("quantiles")) {
				SimonManager.callback().addCallback(
						new AutoQuantilesCallback(100L, 8));
			} else if (EngineConfig.monitorType.trim().toLowerCase()
					.equalsIgnoreCase("timeline")) {
				SimonManager.callback().addCallback(
						new TimelineCallback(10, 60000L));
			} else if (EngineConfig.monitorType.trim().toLowerCase()
					.equalsIgnoreCase("callTree")) {
				SimonManager.callback().addCallback(new CallTreeCallback(200L));
			}
		} else {
			SimonManager.disable();
		}

		eventRouter = EventRouterFactory.getEvenRouter(
				EngineConfig.eventClazz, this);
		
		if (EngineConfig.peerEnabled) {
			logger.info("Init Peer Stack");
			peerStack = PeerStackFactory.createPeerStack(EngineConfig.peerGroupName, EngineConfig.peerProtocol, EngineConfig.peerPriority, this);
		}
					
		Context context = new InitialContext();
		threadPoolManager = new ThreadPoolManager();
		threadPoolManager.loadPool();
		// The pool manager is bound under "service/threadpool" so other code can look it up
		// through JNDI.
		context.bind("service/threadpool", threadPoolManager);
	}

	public Future<Integer> submit(Callable<Integer> task) {
		return this.getThreadPool(AppEngine.ENGINE_POOL_NAME).submit(task);
	}

	public Future<Integer> submit(String bundle, Callable<Integer> task) {
		if (logger.isDebugEnabled()) {
			logger.debug("---> SUBMIT EVENT:" + bundle);
		}

		ThreadPoolExecutor tpe = this.threadPoolManager
				.getThreadPoolByBundleName(bundle);
		// If "mail" has no pool of its own, its task runs on the "engine" pool instead.
		if (tpe == null) {
			logger.debug("POOL:" + bundle + " IS NULL");
			tpe = this.threadPoolManager
					.getThreadPoolByPoolName(AppEngine.ENGINE_POOL_NAME);
		} else {
			logger.debug("POOL:" + bundle + " IS NOT NULL");
		}

		return tpe.submit(task);
	}
	
	public ArrayList<String> getActiveEvents() {
		logger.debug("getActiveEvents");
		ArrayList<String> activeEvents = new ArrayList<String>();
		// Lists each event class that has at least one handler whose bundle, looked up again by
		// name, is currently STARTED.
		Iterator it =  this.eventRouter.getEventHandlers().keySet().iterator();
		logger.debug("Event Size:" + this.eventRouter.getEventHandlers().size());
		
		while(it.hasNext()) {
			Class name = (Class)it.next();
			String newName = name.getName();
			logger.debug("Event Name:" + newName);
			
			boolean isExists = false;
			Collection values = this.eventRouter.getEventHandlers().get(name);
			if(values.size() > 0) {
				for(EventHandler e : (Collection<EventHandler>)values) {
					// Every handler is assumed to be an AbstractBundle, and any other handler type
					// throws ClassCastException here.
					AbstractBundle bundle = (AbstractBundle) e;
					String bundleName = bundle.getName();
					AbstractBundle b = this.bundleManager.getBundle(bundleName);
					if (b != null && b.getStatus() == Bundle.BUNDLE_STATUS.STARTED) {
						isExists = true;
					}
				}
				
				if(isExists) {
					activeEvents.add(newName);
				}
			}
		}
		
		return activeEvents;
	}

	public DynamicRouter getEventRouter() {
		return eventRouter;
	}

	public BundleManager getBundleManager() {
		return this.bundleManager;
	}
	
	public ThreadPoolManager getThreadPoolManager() {
		return this.threadPoolManager;
	}

	public ServiceManager getServiceManager() {
		return this.serviceManager;
	}

	public ThreadPoolExecutor getThreadPool(String name) {
		return threadPoolManager.getThreadPoolByPoolName(name);
	}

	/**
	 * Start order is services, bundles, router, then peer stack. An exception in an early step
	 * skips the later ones and is only printed. A peer stack failure is logged on its own.
	 */
	public void start() {
		try {
			logger.info("Start App Server");
			
			if (EngineConfig.monitorEnabled) {
				webServer = new StartWebServer();
				// As a daemon thread, the web server does not keep the JVM alive on its own.
				webServer.setDaemon(true);
				webServer.start();
			}

			if (this.serviceManager == null) {
				logger.debug("Service Manager is null");
			} else {
				logger.debug("Service Manager is not null");
			}

			// Services are loaded and started before bundles, so they are already running when
			// bundles start.
			serviceManager.loadServices();
			serviceManager.start();

			bundleManager.loadBundles();
			// The router maps events onto bundles by name, so it starts once they are loaded.
			eventRouter.start();
			bundleManager.start();
			
			if (EngineConfig.peerEnabled) {
				try {
					peerStack.start();
				} catch(Exception e) {
					e.printStackTrace();
					logger.error(e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only bundles are reloaded, while services and pools stay as they are.
	 */
	public void reload() {
		bundleManager.reload();
	}

	/**
	 * Always returns 0 after logging.
	 */
	public int getStatus() {
		logger.info("I'm OK");
		return 0;
	}

	public PeerStackInterface getPeerStack() {
		return this.peerStack;
	}
	
	public void shutdown() {
		try {
			logger.info("Stopping App Server");
			// Bundles stop before services, the reverse of the order in start.
			bundleManager.stop();
			serviceManager.stop();
			logger.info("Stopped App Server successfully !");
			
			try {
				jmxAgent.stop();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if (EngineConfig.peerEnabled) {
				// A peer stack exception skips to the outer catch, so the JVM does not exit.
				peerStack.stop();
			}
			
			System.out.println("Exit the App Server");
			// This terminates the JVM, so shutdown never returns normally.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses "a=1,b=2" into a map. A piece without "=" joins the previous value with a space, so
	 * "msg=hi,there" gives msg="hi there". Only the text between the first and second "=" is kept,
	 * so "k=a=b" gives k="a", and "k=" gives k="". A first piece without "=" is logged and dropped.
	 */
	public String runCommand(String bundle, String cmd, String argument) {
		String ret = null;
		if (logger.isDebugEnabled()) {
			logger.debug("onCommand:" + cmd + "," + "Bundle:" + bundle);
		}
		
		AbstractBundle b = bundleManager.getBundle(bundle);
		if (b != null) {

			// A null argument gives the bundle a null map, not an empty one. An empty string gives
			// an empty map and logs an error.
			if (argument != null) {
				String[] arguments = argument.split(",");
				HashMap<String, String> arg = new HashMap<String, String>();
				String argName = "";
				String argValue = "";

				// A repeated key keeps its last value, so "a=1,a=2" gives a="2".
				for (int i = 0; i < arguments.length; i++) {
					if (arguments[i].contains("=") == true) {
						// The limit of -1 keeps trailing empty strings, so "k=" splits into two
						// parts and a[1] exists.
						String[] a = arguments[i].split("=", -1);
						argName = a[0];
						argValue = a[1];
						arg.put(argName, argValue);	
					} else {
						if (i == 0) {
							logger.error("Unknown arguments !");
						} else {
							// a piece without "=" continues the previous argument's value
							argValue = argValue + " "  + arguments[i];
							arg.put(argName, argValue);
						}
					}
				}
				
				ret = b.onCommand(cmd, arg);
			} else {
				ret = b.onCommand(cmd, null);
			}
		} else {
			// An unknown bundle name returns this text, and no onCommand is called.
			return "Unknown bundle:"+bundle;
		}
		return ret;
	}

	
	public String runServiceCommand(String service, String cmd, String argument) {
		String ret = null;
		if (logger.isDebugEnabled()) {
			logger.debug("onCommand:" + cmd + "," + "Service:" + service);
		}
		
		AbstractService b = this.serviceManager.getService(service);
		if (b != null) {
			if (argument != null) {
				// Service arguments are split on commas only, with no key/value parsing, so
				// "x=1,y" is passed as ["x=1", "y"].
				String[] arguments = argument.split(",");
				ret = b.onCommand(cmd, arguments);
			} else {
				ret = b.onCommand(cmd, null);
			}
		} else {
			return "Unknown Service:"+service;
		}
		return ret;
	}
	
	public String runCommand(String command, String parameter) {
		String ret = "";
		if (logger.isDebugEnabled()) {
			logger.debug("onCommand:" + command);
		}

		// Commands match ignoring case. Each bundle adds one "name:STATUS\n" line, for example
		// "mail:STARTED\n", and an empty map gives "".
		if (command.equalsIgnoreCase("getBundles")) {
			Map map = this.getBundleManager().getBundles();
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				AbstractBundle b = (AbstractBundle)entry.getValue();
				ret = ret + b.getName() + ":" + b.getStatus() + "\n";
				if (logger.isDebugEnabled()) {
					logger.debug("Bundle name:" + b.getName() + " -- Status:"
						+ b.getStatus());	
				}
			}
			
		} else if (command.equalsIgnoreCase("getServices")) {
			Map map = this.getServiceManager().getServices();
			Iterator it = map.entrySet().iterator();
			
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				AbstractService b = (AbstractService)entry.getValue();
				ret = ret + b.getName() + ":" + b.getStatus() + "\n";
				
				if (logger.isDebugEnabled()) {
					logger.debug("Service name:" + b.getName() + " -- Status:"
							+ b.getStatus());
				}
			}
			
		} else if (command.equalsIgnoreCase("getEnvinroments")) {
				logger.debug("getEnvinroments");
				ret = this.eventRouter.getEnvinroments();
		} else {
			// Unrecognised commands return this text rather than throwing.
			return "Unkown Command";
		}
		return ret;
	}

}
