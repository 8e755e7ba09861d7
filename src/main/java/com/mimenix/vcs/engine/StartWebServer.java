/*
 * Runs an embedded Jetty server on EngineConfig.monitorPort in its own thread, serving oam.war
 * under /oam and a javasimon console war under /simon, both taken from relative paths. join()
 * keeps this thread alive until the server stops; a startup failure is only printed.
 */
package com.mimenix.vcs.engine;

import com.mimenix.vcs.common.EngineConfig;

import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.webapp.WebAppContext;

public class StartWebServer extends Thread
{
	public void run()
	{
		try
		{
			Server server = new Server(EngineConfig.monitorPort);
			WebAppContext webapp = new WebAppContext();
			webapp.setContextPath("/simon");
			webapp.setWar("../web/javasimon-console-webapp-3.3.0.war");

			WebAppContext oamWebapp = new WebAppContext();
			oamWebapp.setContextPath("/oam");
			oamWebapp.setWar("../web/oam.war");

			ContextHandlerCollection contexts = new ContextHandlerCollection();
			contexts.setHandlers(new Handler[] { oamWebapp, webapp });

			server.setHandler(contexts);
			server.start();
			server.join();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
