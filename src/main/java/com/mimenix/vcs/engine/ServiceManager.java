/*
 * Reads the service configuration, builds each enabled service by reflection and keeps it in a map
 * keyed by its trimmed, lower-cased name, also binding it in the naming context under service/
 * plus that key. start() then runs every service's start() on its own thread and waits on a latch
 * for them, at most 180 seconds. stop() stops them one after another on the calling thread.
 * loadServices must come before start, since start only sees what the map holds.
 */
package com.mimenix.vcs.engine;

import com.mimenix.vcs.common.ServiceConfig;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class ServiceManager
{
	static transient Logger logger                  = Logger.getLogger(ServiceManager.class);

	HashMap<String, AbstractService> services = new HashMap<String, AbstractService>();

	AppEngine                appEngine;

	public ServiceManager(AppEngine appEngine)
	{
		this.appEngine = appEngine;
	}

	public HashMap<String, AbstractService> getServices()
	{
		return services;
	}

	public void loadServices()
	{
		logger.debug("load services");

		// Load service configuratiom
		ServiceConfig.loadConfig();

		// Get service configuration informations
		final HashMap<String, Properties> cfgMap = ServiceConfig.getServices();

		try
		{
			// If the naming context cannot be created, the outer handler catches it and no service
			// is loaded.
			Context ctx = new InitialContext();

			for (String key : cfgMap.keySet())
			{
				logger.debug("SERVICE NAME:" + key);
				String processClass = "";
				try
				{
					Properties prop = cfgMap.get(key);

					String active = prop.getProperty("enabled");

					processClass = prop.getProperty("class");

					logger.debug("---> service class:" + processClass);
					// Only an enabled property equal to true in any case loads the service; a
					// missing or other value skips it without a log entry.
					if (active != null && active.toLowerCase().equalsIgnoreCase("true"))
					{

						logger.debug("---> service name:" + key);
						logger.debug("getClassName:" + processClass);
						Class c = Class.forName(processClass);
						logger.debug("getConstructor:" + key);
						// The service class needs a public constructor taking (String, Properties,
						// AppEngine); it receives its config key, its own properties and the
						// engine.
						Constructor cons = c.getConstructor(new Class[] { String.class, Properties.class,
								AppEngine.class });
						logger.debug("newInstance:" + key);
						AbstractService service = (AbstractService) cons.newInstance(new Object[] { key, prop,
								appEngine });

						logger.debug("register:" + key);
						// Keys are trimmed and lower-cased so getService, which does the same to
						// its argument, finds them whatever case or spacing the caller uses.
						services.put(key.trim().toLowerCase(), service);

						// bind service object with JNDI
						ctx.bind("service/" + key.trim().toLowerCase(), service);

						logger.info("BIND SERVICE:" + "service." + key.trim().toLowerCase());

						logger.debug("register ok:" + key);
					}
				}
				catch (Exception ie)
				{
					// A failure for one service is logged and the loop goes on with the next key.
					logger.error(ie.getStackTrace());
					ie.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Fail to load services", e);
		}
	}

	public AbstractService getService(String alias)
	{
		return services.get(alias.trim().toLowerCase());
	}

	public void start()
	{
		logger.info("Start services");

		// One count per service; with no services the latch is already zero and await returns at
		// once.
		final CountDownLatch countDown = new CountDownLatch(services.size());

		for (String sName : services.keySet())
		{
			final AbstractService service = services.get(sName);
			Thread t = new Thread(getStartServiceTask(service, countDown));
			t.start();
		}

		try
		{
			// await returns when every task has counted down or after 180 seconds, whichever comes
			// first; the success message is printed in either case.
			countDown.await(180, TimeUnit.SECONDS);
			System.out.println("Started Application Server Successfully !");
			logger.info("Started Application Server Successfully !");
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			logger.error(e.getStackTrace());
		}
	}

	public void stop()
	{
		for (String sname : services.keySet())
		{
			AbstractService sv = services.get(sname);
			sv.stop();
		}
	}

	private Runnable getStartServiceTask(final AbstractService service, final CountDownLatch countDown)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				logger.info("Starting service:" + service.getName());

				// STARTING is set before start(). An exception from start() leaves the service
				// STOPPED, as a failed start does.
				service.setStatus(AbstractService.SERVICE_STATUS.STARTING);
				try
				{
					if (service.start())
					{
						service.setStatus(AbstractService.SERVICE_STATUS.STARTED);
						logger.info("Start service:" + service.getName() + " successfully !");
					}
					else
					{
						service.setStatus(AbstractService.SERVICE_STATUS.STOPPED);
						logger.error("Service:" + service.getName() + " start fail !!!");
					}

					logger.info("Started service:" + service.getName() + " successfully !");

				}
				catch (Exception e)
				{
					e.printStackTrace();
					logger.error(e.getStackTrace());
					service.setStatus(AbstractService.SERVICE_STATUS.STOPPED);
					logger.error("Failed to start service:" + service.getName());
				}
				finally
				{
					// Counted down in finally so the waiting start() is released even when a
					// service's start() throws.
					countDown.countDown();
				}

			}
		};
	}
}
