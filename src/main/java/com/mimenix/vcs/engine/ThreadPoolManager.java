package com.mimenix.vcs.engine;

import com.mimenix.vcs.common.ResourceManager;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;

/**
 * Pools are keyed by the trimmed, lowercased category name. Bundles map onto those pools through
 * the "mapping" category.
 */
public class ThreadPoolManager
{
	static transient Logger                                logger = Logger.getLogger(ThreadPoolManager.class);

	Map<String, ThreadPoolExecutor>                        pools = new HashMap<String, ThreadPoolExecutor>();
	
	Map<String, ArrayBlockingQueue<Runnable>>              queues = new HashMap<String, ArrayBlockingQueue<Runnable>>();

	Map<String, ThreadPoolExecutor>                        bundlePools = new HashMap<String, ThreadPoolExecutor>();

	public void loadPool()
	{
		// A load starts anew: the earlier pools are shut down once their tasks have run, and every
		// map is cleared.
		for (ThreadPoolExecutor pool : pools.values())
		{
			pool.shutdown();
		}
		pools.clear();
		queues.clear();
		bundlePools.clear();

		try
		{

			// Get default configuration manager
			ConfigurationManager cm = ConfigurationManager.getInstance();

			File cfgFile = new File(ResourceManager.getPoolConfigPath());

			// Create a new XMLFileHadnler for support properties with XML
			// format
			XMLFileHandler pfh = new XMLFileHandler();

			// Set file for handler
			pfh.setFile(cfgFile);

			cm.load(pfh, "poolConfig");

			Configuration config = ConfigurationManager.getConfiguration("poolConfig");

			String[] cateNames = config.getCategoryNames();
			// jconfig gives the categories in no set order: "mapping" goes last, after every pool
			Arrays.sort(cateNames, (a, b) -> Boolean.compare(a.equals("mapping"), b.equals("mapping")));
			if (cateNames.length > 0)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("pool number:" + cateNames.length);
				}
				for (int i = 0; i < cateNames.length; i++)
				{
					// Every category except "general" and "mapping" defines a pool.
					if (!cateNames[i].equals("general") & !cateNames[i].equals("mapping"))
					{

						Category cObj = config.getCategory(cateNames[i]);

						// queueSize and maxPoolSize default to 0. A zero makes the queue or
						// executor constructor throw, and the catch below then ends the whole
						// load.
						int minPoolSize = cObj.getIntProperty("minPoolSize", 0);
						int maxPoolSize = cObj.getIntProperty("maxPoolSize", 0);
						int queueSize = cObj.getIntProperty("queueSize", 0);
						int keepAliveTime = cObj.getIntProperty("keepAliveTime", 0);
						// Must be a TimeUnit constant name such as SECONDS or MILLISECONDS. Any
						// other value throws.
						String timeUnit = cObj.getProperty("timeUnit", "SECONDS");

						if (logger.isDebugEnabled())
						{
							logger.debug("poolName:" + cateNames[i]);
							logger.debug("minPoolSize:" + minPoolSize);
							logger.debug("maxPoolSize:" + maxPoolSize);
							logger.debug("queueSize:" + queueSize);
							logger.debug("keepAliveTime:" + keepAliveTime);
							logger.debug("timeUnit:" + timeUnit);
						}

						createPool(cateNames[i].toLowerCase().trim(), minPoolSize, maxPoolSize, keepAliveTime,
								TimeUnit.valueOf(timeUnit), queueSize);
					}

					// Get bundle pool mapping
					if (cateNames[i].equals("mapping"))
					{
						// Every pool is created by now. A bundle mapped to an unknown pool falls
						// back to "engine".
						Category cObj = config.getCategory(cateNames[i]);
						Enumeration prop = cObj.getProperties().keys();

						while (prop.hasMoreElements())
						{
							String bundleName = (String) prop.nextElement();
							String poolName = cObj.getProperty(bundleName, "engine");
							
							ThreadPoolExecutor tPool = getThreadPoolByPoolName(poolName.toLowerCase().trim());
							
							// If found pool from pool name then put data into
							// hashmap, otherwise put default thread pool into
							// hashmap
							if (tPool != null)
							{
								// Keys are trimmed and lowercased. getThreadPoolByBundleName does
								// not normalise, so callers must pass that form.
								bundlePools.put(bundleName.toLowerCase().trim(), tPool);
							}
							else
							{
								// Get engine default thread pool and add thread
								// pool to list
								tPool = getThreadPoolByPoolName("engine");
								bundlePools.put(bundleName.toLowerCase().trim(), tPool);
							}

							if (logger.isDebugEnabled())
							{
								logger.debug("Bundle Name:" + bundleName + "---- Pool Name:" + poolName);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error(e);
			e.printStackTrace();
		}
	}

	public void createPool(String poolName, int minPoolSize, int maxPoolSize, int keepAliveTime, TimeUnit unit,
			int queueSize)
	{
		// An existing pool of this name is kept, and the new settings are ignored.
		if (pools.get(poolName) == null)
		{
			ArrayBlockingQueue<Runnable> ts = new ArrayBlockingQueue<Runnable>(queueSize);
			
			// Threads beyond minPoolSize start only once the queue is full. With min 2, max 10 and
			// queue 100, a third thread appears only when 100 tasks are waiting.
			ThreadPoolExecutor tPool = new ThreadPoolExecutor(minPoolSize, maxPoolSize, keepAliveTime, unit, ts,
					new EngineThreadFactory(poolName));

			pools.put(poolName, tPool);
			
			queues.put(poolName, ts);

			if (logger.isDebugEnabled())
			{
				logger.debug("Create pool:" + poolName + " successfully !");
			}
		}
		else
		{
			logger.warn("Pool:" + poolName + " is available, can't create");
		}
	}
	
	public ArrayBlockingQueue<Runnable> getQueueByName(String poolName){
		return queues.get(poolName);
	}

	/**
	 * Exact-key lookup. Names are stored trimmed and lowercased.
	 */
	public ThreadPoolExecutor getThreadPoolByPoolName(String poolName)
	{
		return pools.get(poolName);
	}

	public ThreadPoolExecutor getThreadPoolByBundleName(String bundleName)
	{
		return bundlePools.get(bundleName);
	}
}
