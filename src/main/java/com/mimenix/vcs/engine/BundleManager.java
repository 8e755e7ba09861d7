package com.mimenix.vcs.engine;

import com.mimenix.vcs.bootstrap.BundleItem;
import com.mimenix.vcs.bootstrap.LibLoader;
import com.mimenix.vcs.bootstrap.NullResolver;
import com.mimenix.vcs.common.EngineConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the registered bundles by name, and which jar file each bundle came from, so a file event
 * can find the bundle to remove or reload.
 */
public class BundleManager
{
	static Logger logger                       = Logger.getLogger(BundleManager.class);

	/**
	 * Keys are stored as given to register. getBundle trims and lowercases its argument first, so
	 * only names already in that form are found through it.
	 */
	private HashMap<String, AbstractBundle> bundles;

	/**
	 * Maps a jar file name, without its directory, to a bundle name. An entry is added only after
	 * register returns without throwing, and deleteBundle reads it.
	 */
	private HashMap<String, String> fileBundleMapping = new HashMap<String, String>();

	AppEngine engine;

	/**
	 * 
	 * This constructor create and initialize data fields
	 * 
	 * 
	 * @param appEngine Application engine reference
	 */
	public BundleManager(AppEngine appEngine)
	{
		super();

		// Create a hashmap for keep bundles
		bundles = new HashMap<String, AbstractBundle>();

		// Keep engine reference
		this.engine = appEngine;
	}

	/**
	 * 
	 * Get bundle informations
	 * 
	 * @return Hashmap contains all bundle informations
	 */
	public HashMap<String, AbstractBundle> getBundles()
	{
		return bundles;
	}

	/**
	 * 
	 * Function is used for register a new bundle every time a new bundle is installed
	 * 
	 * @param bundle a new bundle object
	 */
	public synchronized void register(AbstractBundle bundle) throws BundleException
	{
		// A name already in the map throws BundleException. Any other failure, including a failed
		// naming context or bind, is only logged.
		logger.debug("Register bundle:" + bundle.getName());

		// Test if bundle is not available then put this bundle into Hashmap
		if (bundles.get(bundle.getName()) == null)
		{
			try
			{
				// JNDI
				// create a naming context
				Context ctx = new InitialContext();

				logger.info("Register bundle successfully:" + bundle.getName());

				bundle.setEngine(engine);
				if (logger.isDebugEnabled())
				{
					logger.debug("*** BUNDLE NAME:" + bundle.getName());
				}

				// The put comes before the bind, so a bundle whose bind fails still stays
				// registered under its name.
				bundles.put(bundle.getName(), bundle);

				// bind the bundle into naming context
				ctx.bind("bundle/" + bundle.getName(), bundle);

				logger.info("BIND BUNDLE:" + "bundle." + bundle.getName());

			}
			catch (Exception e)
			{
				logger.error(e.getStackTrace());
			}
		}
		else
		{
			// If yes then throws a new bundle manager exception with bundle
			// existed message
			logger.warn("fail to register bundle:" + bundle.getName());
			throw new BundleException("Bundle with the same name:" + bundle.getName() + " is available");
		}
	}

	/**
	 * 
	 * Function is used for unregister a currently registered bundle
	 * 
	 * @param bundle bundle object
	 */
	public void unRegister(AbstractBundle bundle) throws BundleException
	{
		// Test if bundle is available then unregister this bundle from Hashmap
		if (bundles.get(bundle.getName()) != null)
		{
			// Test if bundle status is started then we have to stop bundle
			// first and then remove bundle from Hashmap
			if (bundle.getStatus() == Bundle.BUNDLE_STATUS.STARTED)
			{
				// Stop bundle
				bundle.stop();
			}

			// Remove bundle from Hashmap
			bundles.remove(bundle.getName());

			// Its event channels, where the router lists them, and its naming context entry go with it
			if (engine.getEventRouter().getEventHandlers() != null)
			{
				for (Object eventType : new ArrayList<Object>(engine.getEventRouter().getEventHandlers().keySet()))
				{
					engine.getEventRouter().unRegisterChannel((Class) eventType, bundle);
				}
			}
			try
			{
				new InitialContext().unbind("bundle/" + bundle.getName());
			}
			catch (NamingException e)
			{
				logger.error(e);
			}

			// A started bundle has been stopped above. The name is now free to be registered
			// again, as updateBundle relies on.
			logger.info("remove bundle:" + bundle.getName() + " successfully");
		}
		else
		{
			throw new BundleException("Bundle with the same name:" + bundle.getName() + " is not available");
		}
	}

	/**
	 * Init bundles by running every bundle in its own thread
	 */
	private void initBundles(ArrayList<BundleItem> bundleFiles)
	{

		// Builds and registers every bundle in its own thread, then waits for all of them. An
		// empty list returns at once and starts no threads.
		logger.debug("Init Bundles");
		if (bundleFiles.size() > 0)
		{
			logger.debug("Bundle Size:" + bundleFiles.size());
			// One count per item. Each task counts down in its finally block, so a bundle that
			// fails to load still releases the wait.
			final CountDownLatch countDown = new CountDownLatch(bundleFiles.size());

			logger.debug("For Each Bundles");
			for (int i = 0; i < bundleFiles.size(); i++)
			{
				final BundleItem item = bundleFiles.get(i);
				logger.debug("bundle name:" + item.getName());
				Thread t = new Thread(getInitBundleTask(item, engine, countDown));
				t.start();
			}

			try
			{
				// The result of await is ignored. After 180 seconds loading goes on with whatever
				// has registered, and late threads keep running.
				countDown.await(180, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				logger.error(e.getStackTrace());
			}
		}
	}

	/**
	 * Needs a public no-argument constructor. The bundle is only registered here; start() starts
	 * it later.
	 */
	Runnable getInitBundleTask(final BundleItem item, final AppEngine engine, final CountDownLatch countDown)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					logger.debug("---> bundle name:" + item.getName());
					logger.debug("for name:" + item.getName());
					logger.debug("getClassName:" + item.getClassName());
					Class c = Class.forName(item.getClassName());
					logger.debug("getConstructor:" + item.getName());
					Constructor cons = c.getConstructor(new Class[] {});
					logger.debug("newInstance:" + item.getName());
					AbstractBundle bt = (AbstractBundle) cons.newInstance(new Object[] {});
					
					// The name from bundle.xml replaces any name the constructor set, and becomes
					// the registry key.
					bt.setName(item.getName());
					
					logger.debug("register:" + item.getName());
					
					
					
					// The bundles load at once, each in its own thread, so they register one at a time
					synchronized (BundleManager.this)
					{
						engine.getBundleManager().register(bt);
						// Skipped when register throws, for example on a duplicate name, so
						// deleteBundle then does not know this file.
						fileBundleMapping.put(item.getFileName(), item.getName());
					}
					
					logger.debug("register ok:" + item.getName());
				}
				catch (Exception ie)
				{
					ie.printStackTrace();
					logger.error(ie.getStackTrace());
				}
				finally
				{
					countDown.countDown();
				}
			}
		};
	}

	/**
	 * Returns the item parsed from the entry named bundle.xml in any letter case. Returns null
	 * when no such entry exists or the jar cannot be read. If several entries match, the last one
	 * parsed wins.
	 */
	private BundleItem getBundleItem(File file)
	{

		try
		{
			BundleItem item = null;
			JarFile jarFile = new JarFile(file);
			Enumeration enu = jarFile.entries();
			while (enu.hasMoreElements())
			{
				JarEntry et = (JarEntry) enu.nextElement();
				InputStream inputSource = null;
				if (et.getName().equalsIgnoreCase("bundle.xml"))
				{
					try
					{
						inputSource = jarFile.getInputStream(et);
						if (inputSource != null)
						{
							Document document = readXml(inputSource);
							item = parseXML(document);
							// Only the bare file name is kept, because deleteBundle looks bundles
							// up by File.getName().
							item.setFileName(file.getName());
						}
					}
					catch (Exception ae)
					{
						logger.error("Error XML File name:" + file.getName());
						ae.printStackTrace();
					}
					finally
					{
						if (inputSource != null)
						{
							inputSource.close();
						}
					}

				}
			}
			jarFile.close();
			return item;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.error(e.getStackTrace());
		}
		return null;

	}

	/**
	 * Only jars recorded in fileBundleMapping can be removed. Peers are notified only after a
	 * successful unregister.
	 */
	public void deleteBundle(File file)
	{
		logger.info("Delete Bundle:" + file.getName());
		String bundleName = fileBundleMapping.get(file.getName());
		if (bundleName != null)
		{
			try
			{
				AbstractBundle bundle = engine.getBundleManager().getBundle(bundleName);
				if (bundle != null)
				{
					logger.info("Unregiter bundle:" + bundle.getName());
					engine.getBundleManager().unRegister(bundle);
					logger.info("Unregiter bundle:" + bundle.getName() + " successfully !");
					// The mapping is dropped only after unregister succeeds, so a failed delete
					// can be tried again.
					fileBundleMapping.remove(file.getName());
					if (EngineConfig.peerEnabled)
					{
						engine.getPeerStack().sendEventInfo();
					}
				}
				else
				{
					logger.error("Unknown bundle: " + bundleName);
				}
			}
			catch (BundleException e)
			{
				logger.error(e.getStackTrace());
			}
		}
		else
		{
			logger.info("Unknow bundle:" + file.getName());
		}
	}

	/**
	 * The bundle name comes from the new jar's descriptor. The old bundle, where one is registered,
	 * must be unregistered before loadBundle, or register rejects the name as a duplicate.
	 */
	public void updateBundle(File file)
	{
		BundleItem item = getBundleItem(file);
		if (item != null)
		{
			AbstractBundle bundle = engine.getBundleManager().getBundle(item.getName());
			try
			{
				if (bundle != null)
				{
					logger.info("Unregiter bundle:" + bundle.getName());
					engine.getBundleManager().unRegister(bundle);
				}
				logger.info("Reload bundle:" + item.getName());
				loadBundle(file);
				if (EngineConfig.peerEnabled)
				{
					engine.getPeerStack().sendEventInfo();
				}
			}
			catch (BundleException e)
			{
				e.printStackTrace();
				logger.error(e.getStackTrace());
			}
		}
	}

	/**
	 * Unlike loadBundles, this registers and starts one bundle at once.
	 */
	public void loadBundle(File file)
	{
		try
		{
			logger.info("Load bundle from file:" + file.getName());
			BundleItem item = getBundleItem(file);
			if (item != null)
			{

				// Load bundle class, from the jar itself when the server's loader does not know it
				try
				{
					Class clazz = Class.forName(item.getClassName(), true,
							URLClassLoader.newInstance(new URL[] { file.toURI().toURL() }, getClass().getClassLoader()));
					Constructor constructor = clazz.getConstructor();
					AbstractBundle bt = (AbstractBundle) constructor.newInstance();

					bt.setName(item.getName());
					
					
					engine.getBundleManager().register(bt);
					fileBundleMapping.put(item.getFileName(), item.getName());

					// Status goes STOPPED to STARTING, then STARTED or back to STOPPED. Events are
					// registered only after start() returns true.
					if (bt.getStatus().equals(Bundle.BUNDLE_STATUS.STOPPED))
					{
						bt.setStatus(Bundle.BUNDLE_STATUS.STARTING);
						if (bt.start())
						{
							logger.info("Register Event:" + bt.getName());
							bt.register();
							bt.setStatus(Bundle.BUNDLE_STATUS.STARTED);
							logger.info("Start bundle:" + bt.getName() + " successfully !");
							if (EngineConfig.peerEnabled)
							{
								engine.getPeerStack().sendEventInfo();
							}
						}
						else
						{
							bt.setStatus(Bundle.BUNDLE_STATUS.STOPPED);
							logger.error("Bundle start fail !!!");
						}
					}
				}
				catch (Exception ie)
				{
					ie.printStackTrace();
					logger.error(ie.getStackTrace());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.error(e.getStackTrace());
		}
	}

	/**
	 * Scans "bundles" next to the bootstrap home. For example, a home of /opt/app/bin gives
	 * /opt/app/bundles.
	 */
	public void loadBundles()
	{

		// Read this aplication jar.
		File appFile = LibLoader.findBootstrapHome();
		String fname = appFile.getParentFile().getPath() + File.separator + "bundles";

		ArrayList<BundleItem> items = new ArrayList<BundleItem>();
		
		// Only the text before the first path separator is used as the directory.
		final StringTokenizer strToken = new StringTokenizer(fname, File.pathSeparator);
		final String jarfileName = strToken.nextToken();
		File[] files = new File(jarfileName).listFiles(m_jarFilter);

		// listFiles returns null when the path is not a readable directory. The list then stays
		// empty and initBundles does nothing.
		if (files != null)
		{
			for (File file : files)
			{
				BundleItem item = getBundleItem(file);
				if (item != null)
				{
					items.add(item);
				}

			}

		}
		logger.debug("BUNDLE SIZE:" + items.size());
		initBundles(items);

	}

	/**
	 * Parse an XML document from the stream; external entities are resolved
	 * through a NullResolver.
	 */
	public static Document readXml(InputStream inputSource)
			throws SAXException, IOException, ParserConfigurationException
	{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

		docBuilderFactory.setValidating(false);
		docBuilderFactory.setIgnoringComments(false);
		docBuilderFactory.setIgnoringElementContentWhitespace(true);
		docBuilderFactory.setNamespaceAware(true);

		DocumentBuilder parser = docBuilderFactory.newDocumentBuilder();
		NullResolver nullResolver = new NullResolver();
		parser.setEntityResolver(nullResolver);

		Document document = parser.parse(inputSource);
		return document;
	}

	/**
	 * Takes the document's first child node as the root. It reads its direct child elements name,
	 * class and version in any letter case, with later duplicates overriding earlier ones. Fields
	 * that are absent stay unset. Returns null on any exception.
	 */
	public static BundleItem parseXML(Document document)
	{
		try
		{

			Node mainNode = document.getFirstChild();

			NodeList nodes = mainNode.getChildNodes();

			BundleItem item = new BundleItem();

			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{

					if (node.getNodeName().equalsIgnoreCase("name"))
					{
						// Text is taken as is, without trimming.
						item.setName(node.getTextContent());
					}

					if (node.getNodeName().equalsIgnoreCase("class"))
					{
						item.setClassName(node.getTextContent());
					}

					if (node.getNodeName().equalsIgnoreCase("version"))
					{
						item.setVersion(node.getTextContent());
					}

				}
			}
			return item;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * This function is used for getting a bundle informations with input parameter is bundle name or alias
	 * 
	 * @param name a bundle name/alias
	 * 
	 * @return the registered bundle, or null if none
	 */
	public AbstractBundle getBundle(String name)
	{
		// For example, " Billing " looks up "billing".
		return bundles.get(name.trim().toLowerCase());
	}

	/**
	 * This function is used for starting all registered bundles
	 */
	public synchronized void start()
	{
		logger.info("BUNDLE MANAGER START");
		// Events are registered on the calling thread. Starting then runs in one thread per
		// bundle, and this method does not wait for them.
		Iterator<Map.Entry<String, AbstractBundle>> it = bundles.entrySet().iterator();

		while (it.hasNext())
		{
			Map.Entry<String, AbstractBundle> entry = it.next();
			AbstractBundle bt = entry.getValue();
			logger.info("Register Event:" + bt.getName());
			bt.register();
			logger.info("Start Bundle:" + bt.getName());

			Runnable r = getStartBundleTask(bt);
			new Thread(r).start();
		}
	}

	/**
	 * This function is used for stopping all registered bundles
	 */
	public void stop()
	{
		try
		{
			Iterator<Map.Entry<String, AbstractBundle>> it = bundles.entrySet().iterator();

			while (it.hasNext())
			{
				Map.Entry<String, AbstractBundle> entry = it.next();
				AbstractBundle bt = entry.getValue();
				// All SERVICE bundles stop before any ADAPTOR bundle. Bundles of other types are
				// not stopped here. One failing stop does not halt the others.
				if (bt.getType() == Bundle.BUNDLE_TYPE.SERVICE)
				{
					try
					{
						logger.info("Stop Service:" + bt.getName());
						bt.stop();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						logger.error(e);
					}

				}
			}

			it = bundles.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<String, AbstractBundle> entry1 = it.next();
				AbstractBundle bt = entry1.getValue();
				if (bt.getType() == Bundle.BUNDLE_TYPE.ADAPTOR)
				{
					try
					{
						logger.info("Stop Resource Adaptor:" + bt.getName());
						bt.stop();
					}
					catch (Exception e)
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
			logger.error(e);
		}
	}

	/**
	 * This function is used for reloading all registered bundles
	 */
	public void reload()
	{
		logger.info("Reload Bundles");
		Iterator<Map.Entry<String, AbstractBundle>> it = bundles.entrySet().iterator();

		while (it.hasNext())
		{
			Map.Entry<String, AbstractBundle> entry = it.next();
			AbstractBundle bt = entry.getValue();
			bt.reload();
		}
	}

	/**
	 * Case-sensitive suffix match, so "a.JAR" is skipped.
	 */
	private static FilenameFilter m_jarFilter = new FilenameFilter()
	{
		public boolean accept(File dir, String name)
		{
			return name.endsWith(".jar");
		}
	};

	/**
	 * Only a bundle in STOPPED is started. A bundle in any other status is left alone.
	 */
	private Runnable getStartBundleTask(final Bundle bundle)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (bundle.getStatus().equals(Bundle.BUNDLE_STATUS.STOPPED))
					{
						bundle.setStatus(Bundle.BUNDLE_STATUS.STARTING);
						if (bundle.start())
						{
							bundle.setStatus(Bundle.BUNDLE_STATUS.STARTED);
							logger.info("Start bundle:" + bundle.getName() + " successfully !");
						}
						else
						{
							bundle.setStatus(Bundle.BUNDLE_STATUS.STOPPED);
							logger.error("Bundle start fail !!!");
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					logger.error(e);
				}
			}

		};

	}

}
