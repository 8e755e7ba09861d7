/*
 * Runs one Jetty server with a Jersey servlet for a Restful definition on its own thread. run maps
 * the ServletContainer to every path under a root context with sessions, and passes the resource
 * config class and packages as init parameters with JSON POJO mapping turned on. It then starts
 * the server and blocks until the server stops.
 */
package com.mimenix.vcs.service.restful;

import com.sun.jersey.spi.container.servlet.ServletContainer;

import org.apache.log4j.Logger;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

public class StartWebServer extends Thread
{
	static Logger logger = Logger.getLogger(StartWebServer.class);
	Restful restful;
	
	public StartWebServer(Restful restful)
	{
		this.restful = restful;
	}

    public void run()
    {
        Server server = null;
        try
        {
        	logger.debug( "Start Restful Web Server" );
        	logger.debug( "com.sun.jersey.config.property.resourceConfigClass:"+restful.getResourceConfigClass() );
        	logger.debug( "resourcePackages:"+restful.getResourcePackages() );
        	
            ServletHolder sh = new ServletHolder( ServletContainer.class );
            // Jersey takes its settings from these init parameters: resourceConfigClass names the
            // ResourceConfig class, and packages names the packages to scan for resources.
            sh.setInitParameter( "com.sun.jersey.config.property.resourceConfigClass", restful.getResourceConfigClass());
            sh.setInitParameter( "com.sun.jersey.config.property.packages", restful.getResourcePackages() );
            sh.setInitParameter( "com.sun.jersey.api.json.POJOMappingFeature", "true" );
            
            
            server = new Server(restful.getPort());
            org.mortbay.jetty.servlet.Context root = new org.mortbay.jetty.servlet.Context( server, "/", org.mortbay.jetty.servlet.Context.SESSIONS );
            root.addServlet(sh, "/*");
            server.start();
            // join blocks this thread for the server's lifetime, so run returns only once the
            // server stops or starting it fails.
            server.join();
            
            
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            logger.error("Fail to start the web server on port:" + restful.getPort(), e);
            // what did start of a server that failed, its threads among them, is stopped
            try
            {
                // server is null when the failure came before it was built, and then there is
                // nothing to stop.
                if (server != null) server.stop();
            }
            catch (Exception ex)
            {
                logger.error(ex);
            }
        }
    }
}
