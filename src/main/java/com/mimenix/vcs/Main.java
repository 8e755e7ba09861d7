package com.mimenix.vcs;

import com.mimenix.vcs.common.Config;
import com.mimenix.vcs.common.EngineConfig;
import com.mimenix.vcs.engine.AppEngine;

import org.apache.log4j.Logger;

/**
 * This class will bootstrap the App engine with command line
 * 
 */
public class Main {

	static Logger logger = Logger.getLogger(Main.class);
	static boolean cliModel = false;
	static AppEngine appEngine;
	
	static CLIManager cli;
	

	/**
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		
		Main main = new Main();
		

		try {
			Config.loadConfig();
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex.getStackTrace());
		}
		// The JMX port is read when the client is created, so it depends on the configuration load
		// above; a failed load is only logged.
		cli = new CLIManager(EngineConfig.jmx_port);
		

		

		// With no argument or with "start", the engine runs in this process. Every other argument
		// acts as a client of an already running server.
		if (args == null || args.length == 0) {
			cliModel = false;
			main.start();
			// the engine will start in standalone model.
			// no command line will appear on the console
		} else if (args[0].equalsIgnoreCase("start")) {
			cliModel = false;
			main.start();
		} else if (args[0].equalsIgnoreCase("shutdown")) {
			cliModel = false;
			Config.loadConfig();
			
			cli.shutdown();
			// The process exits straight after the remote call.
			System.exit(0);

		} else if (args[0].equalsIgnoreCase("reload")) {
			cliModel = false;
			Config.loadConfig();
			
			cli.reload();
		} else if (args[0].equalsIgnoreCase("cli")) {
			cliModel = true;
			cli.cli();
		} else if (args[0].equalsIgnoreCase("help")) {
			cli.help();
		} else {
			System.out.println("Unknown Command !");
		}

	}

	/**
	 * This function will create the App Engine instance and start the engine in
	 * non-cli mode
	 * 
	 * @throws Exception
	 */
	public void start() throws Exception  {
		System.out.println("Starting Vega Communication Server");

		appEngine = new AppEngine(1000, 2, 4, 10);
		
		
		// The hook stops the engine's JMX agent when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					
					System.out.println("Goodbye");
					appEngine.getJMXAgent().stop();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

		appEngine.start();
	}
}
