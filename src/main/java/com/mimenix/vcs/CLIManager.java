/*
 * Runs an interactive console shell and one-shot commands that drive an application engine over
 * JMX, by invoking operations on the engine MBean at a local RMI port. The active scope is held in
 * bundleName and serviceName, which the command objects change through the setters. When both are
 * empty the engine command set runs; when bundleName is set the bundle set runs, and otherwise the
 * service set runs. Every remote operation first calls getMbeanServer, which connects lazily. Most
 * operations set mbsc back to null when an invoke fails, so the next command reconnects.
 */
package com.mimenix.vcs;

import com.mimenix.vcs.cli.bundle.ExecuteBundleCommand;
import com.mimenix.vcs.cli.bundle.ExitBundleCommand;
import com.mimenix.vcs.cli.bundle.HelpBundleCommand;
import com.mimenix.vcs.cli.bundle.ReloadBundleCommand;
import com.mimenix.vcs.cli.bundle.StartBundleCommand;
import com.mimenix.vcs.cli.bundle.StatusBundleCommand;
import com.mimenix.vcs.cli.bundle.StopBundleCommand;
import com.mimenix.vcs.cli.engine.ExitCommand;
import com.mimenix.vcs.cli.engine.HelpCommand;
import com.mimenix.vcs.cli.engine.ReloadCommand;
import com.mimenix.vcs.cli.engine.SetBundleCommand;
import com.mimenix.vcs.cli.engine.SetServiceCommand;
import com.mimenix.vcs.cli.engine.ShowBundlesCommand;
import com.mimenix.vcs.cli.engine.ShowEnviCommand;
import com.mimenix.vcs.cli.engine.ShowServicesCommand;
import com.mimenix.vcs.cli.engine.ShutdownCommand;
import com.mimenix.vcs.cli.service.ExecuteServiceCommand;
import com.mimenix.vcs.cli.service.ExitServiceCommand;
import com.mimenix.vcs.cli.service.HelpServiceCommand;
import com.mimenix.vcs.cli.service.StartServiceCommand;
import com.mimenix.vcs.cli.service.StatusServiceCommand;
import com.mimenix.vcs.cli.service.StopServiceCommand;
import com.mimenix.vcs.common.Config;

import java.io.Console;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;
import org.naturalcli.NaturalCLI;

public class CLIManager {

	static Logger logger = Logger.getLogger(CLIManager.class);

	/**
	 * Active bundle scope; empty means no bundle is selected. When it is non-empty it takes
	 * precedence over serviceName in help, printUsage and the input loop.
	 */
	String bundleName = "";
	/**
	 * Active service scope; it is used only while bundleName is empty.
	 */
	String serviceName = "";

	/**
	 * Null means there is no live connection, either before the first command or after a failed
	 * invoke has reset it; getMbeanServer reconnects whenever it finds null.
	 */
	MBeanServerConnection mbsc = null;
	/**
	 * Kept after connecting so the next reconnect can close it before opening a new one.
	 */
	JMXConnector connector = null;
	/**
	 * Stays null until the first successful connect, so getEngineMbean returns null before any
	 * remote operation has run.
	 */
	ObjectName engineMbean = null;
	JMXServiceURL url ;
	
	/**
	 * Port of the RMI registry on localhost that getMbeanServer puts into the service URL.
	 */
	int jmx_port;

	/**
	 * No connection is opened here; the first remote operation opens it through getMbeanServer.
	 */
	public CLIManager(int jmx_port) {
		super();
		this.jmx_port = jmx_port;
	}

	public String getActiveBundleName() {
		return bundleName;
	}

	/**
	 * This function will change the current set active bundle
	 * 
	 * @param activeBundleName
	 *            the activeBundleName to set
	 */
	public void setActiveBundleName(String activeBundleName) {
		// Once this is set to a non-empty name, the cli loop sends the next line to the bundle
		// command set and the prompt shows the bundle.
		this.bundleName = activeBundleName;
	}

	public String getActiveServiceName() {
		return serviceName;
	}

	public void setActiveServiceName(String activeServiceName) {
		// This only takes effect while bundleName is empty, because bundle scope is checked first
		// everywhere.
		this.serviceName = activeServiceName;
	}

	public ObjectName getEngineMbean() {
		return engineMbean;
	}

	/**
	 * This function will print out the usage base on the command
	 */
	public void help() {
		// Chooses one of three listings by scope. If both names are set, the bundle listing is
		// printed because its branch comes first.
		if (bundleName == "" && serviceName == "") {
			System.out.println("show bundles: list bundles deployed in the app servers");
			System.out.println("show services: list bundles deployed in the app servers");
			System.out.println("show envi: get running information of the application server");
			System.out.println("help:list commands");
			System.out.println("set bundle: set the active bundle");
			System.out.println("set service: set the active service");
			System.out.println("exit: exit cli");
			System.out.println("shutdown: shutdown application server");
			System.out.println("reload: reload application server");
		} else if (bundleName != "") {
			System.out.println("execute <name:string> ...: execute commands");
			System.out.println("exit: exit bundle cli to main cli");
			System.out.println("reload: reload bundler");
			System.out.println("help: show commands");
			System.out.println("stop: stop bundle");
			System.out.println("start: start bundle");
			System.out.println("status: get bundle status ");

		} else if (serviceName != "") {
			System.out.println("execute <name:string> ...: execute commands");
			System.out.println("exit: exit service cli to main cli");
			System.out.println("help: show commands");
			System.out.println("stop: stop service");
			System.out.println("start: start service");
			System.out.println("status: get service status ");
		}

	}

	/**
	 * This function will call MBean reload() function of Application Server to
	 * reload config and restart with command line
	 * 
	 * @throws Exception
	 */
	public void reload() throws Exception {
		if (getMbeanServer() != null) {
			try {
				// Null arguments and a null signature select the engine's no-parameter reload
				// operation, not the one-string overload used by reload(String).
				mbsc.invoke(getEngineMbean(), "reload", null, null);
			} catch (Exception ex) {
				// Resetting the connection makes the next command open a new one.
				mbsc = null;
				ex.printStackTrace();
			}

		} else {
			System.out.println("App server was not started or can't find the bean");
		}

	}

	/**
	 * This function will do MBean reload(bundle) function to reload internal
	 * bundle object
	 * 
	 * @param bundle
	 * @throws Exception
	 */
	public void reload(String bundle) throws Exception {

		if (getMbeanServer() != null) {
			Object[] args = { bundle };
			// The signature array selects the reload overload that takes one String on the MBean;
			// the returned Boolean decides which message is printed.
			String[] types = { String.class.getName() };
			if ((Boolean) mbsc.invoke(getEngineMbean(), "reload", args, types)) {
				System.out.println("Reload bundle successfully");
			} else {
				System.out.println("Fail to reload bundle");
			}

		} else {
			mbsc = null;
			System.out.println("App server was not started or can't find the bean");
		}
	}

	/**
	 * This function will call mbean reload(String name) for the service
	 * 
	 * @param service
	 * @throws Exception
	 */
	public void reloadService(String service) throws Exception {

		// Service reload uses the same one-string "reload" operation as bundle reload; only the
		// printed messages differ.
		if (getMbeanServer() != null) {
			Object[] args = { service };
			String[] types = { String.class.getName() };
			if ((Boolean) mbsc.invoke(getEngineMbean(), "reload", args, types)) {
				System.out.println("Reload service successfully");
			} else {
				System.out.println("Fail to reload service");
			}

		} else {
			mbsc = null;
			System.out.println("App server was not started or can't find the bean");
		}
	}

	/**
	 * This function will do MBean runCommand() function to execute command
	 * through the engine
	 * 
	 * @param name
	 * @param command
	 * @param params
	 * @throws Exception
	 */
	public void runCommand(String name, String command, String params) throws Exception {
		logger.debug("Command =" + command + ", Params =" + params);
		// An empty name calls the two-argument runCommand; any other name calls the three-argument
		// form with the name first. Without a connection it only logs an error and prints nothing
		// to the console.
		if (getMbeanServer() != null) {
			try {
				if (name == "") {
					// default bundle
					Object[] args = { command, params };
					String[] types = { String.class.getName(), String.class.getName() };
					String result = (String) mbsc.invoke(getEngineMbean(), "runCommand", args, types);
					if (result != null)
						System.out.println(result);
					else {
						System.out.println("RESULT IS NULL:" + result);
					}

				} else {

					Object[] args = { name, command, params };
					String[] types = { String.class.getName(), String.class.getName(), String.class.getName() };
					String result = (String) mbsc.invoke(getEngineMbean(), "runCommand", args, types);
					if (result != null)
						System.out.println(result);
					else
						System.out.println("RESULE IS NULL:" + result);
				}
			} catch (Exception ex) {
				// Any failure, including a bad cast of the result, prints the trace and resets the
				// connection for the next command.
				ex.printStackTrace();
				mbsc = null;
			}
		} else {
			logger.error("App server was not started or can't find the bean");

		}
	}

	public void runCommandService(String name, String command, String params) throws Exception {
		// An empty name calls the same two-argument runCommand as runCommand does. A non-empty
		// name calls runServiceCommand with name, command and params.
		if (getMbeanServer() != null) {
			try {
				if (name == "") {
					// default bundle
					Object[] args = { command, params };
					String[] types = { String.class.getName(), String.class.getName() };
					String result = (String) mbsc.invoke(getEngineMbean(), "runCommand", args, types);
					if (result != null)
						System.out.println(result);
					else {
						System.out.println("RESULE IS NULL:" + result);
					}

				} else {

					Object[] args = { name, command, params };
					String[] types = { String.class.getName(), String.class.getName(), String.class.getName() };
					String result = (String) mbsc.invoke(getEngineMbean(), "runServiceCommand", args, types);
					if (result != null)
						System.out.println(result);
					else
						System.out.println("RESULT IS NULL:" + result);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mbsc = null;
			}
		} else {
			logger.error("App server was not started or can't find the bean");

		}
	}

	/**
	 * This function will call MBean shutdown() function to shutdown the
	 * application server.
	 * 
	 * @throws Exception
	 */
	public void shutdown() throws Exception {
		logger.info("Shutdown app server");
		System.out.println("Shutdown app server");
		if (getMbeanServer() != null) {
			try {
				// Any exception from this invoke is dropped without being printed, and mbsc is
				// reset.
				mbsc.invoke(getEngineMbean(), "shutdown", null, null);

			} catch (Exception ex) {
				mbsc = null;
			}
		} else {
			System.out.println("App server was not started or can't find the bean");
		}
	}

	/**
	 * This function will do MBeanServer start(String bundle)
	 * 
	 * @param bundle
	 * @throws Exception
	 */
	public void start(String bundle) throws Exception {
		if (getMbeanServer() != null) {
			try {
				Object[] args = { bundle };
				String[] types = { String.class.getName() };
				// Bundle start calls the "start" operation and service start calls "startService";
				// both expect a Boolean result.
				if ((Boolean) mbsc.invoke(getEngineMbean(), "start", args, types)) {
					System.out.println("Start bundle successfully");
				} else {
					System.out.println("Fail to start bundle");

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mbsc = null;
			}

		} else {
			System.out.println("App server was not started or can't find the bean");
		}
	}
	
	
	public void startService(String service) throws Exception {
		if (getMbeanServer() != null) {
			try {
				Object[] args = { service };
				String[] types = { String.class.getName() };
				if ((Boolean) mbsc.invoke(getEngineMbean(), "startService", args, types)) {
					System.out.println("Start service successfully");
				} else {
					System.out.println("Fail to start service");

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mbsc = null;
			}

		} else {
			System.out.println("App server was not started or can't find the bean");
		}
	}

	public void status(String bundle) throws Exception {
		if (getMbeanServer() != null) {
			try {
				Object[] args = { bundle };
				String[] types = { String.class.getName() };
				// Maps the code the engine returns: 0 started, 1 stopped, 2 stopping, 3 starting.
				// Any other value is printed as it is; for example, 7 prints "Unknown status:7".
				Integer statusCode = (Integer) mbsc.invoke(getEngineMbean(), "getStatus", args, types);

				if (statusCode == 0) {
					System.out.println("Bundle is started");
				} else if (statusCode == 1) {
					System.out.println("Bundle is stopped");
				} else if (statusCode == 2) {
					System.out.println("Bundle is stopping");
				} else if (statusCode == 3) {
					System.out.println("Bundle is starting");
				} else {
					System.out.println("Unknown status:" + statusCode);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mbsc = null;
			}

		} else {
			System.out.println("App server was not started or can't find the bean");
		}
	}
	
	public void statusService(String service) throws Exception {
		if (getMbeanServer() != null) {
			try {
				Object[] args = { service };
				String[] types = { String.class.getName() };
				// Uses the same 0 to 3 code mapping as status, read from the getServiceStatus
				// operation.
				Integer statusCode = (Integer) mbsc.invoke(getEngineMbean(), "getServiceStatus", args, types);

				if (statusCode == 0) {
					System.out.println("Service is started");
				} else if (statusCode == 1) {
					System.out.println("Service is stopped");
				} else if (statusCode == 2) {
					System.out.println("Service is stopping");
				} else if (statusCode == 3) {
					System.out.println("Service is starting");
				} else {
					System.out.println("Unknown status:" + statusCode);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mbsc = null;
			}

		} else {
			System.out.println("App server was not started or can't find the bean");
		}
	}
	

	/**
	 * This function will will stop the bundle
	 * 
	 * @param bundle
	 * @throws Exception
	 */

	public void stop(String bundle) throws Exception {
		if (getMbeanServer() != null) {
			try {
				Object[] args = { bundle };
				String[] types = { String.class.getName() };
				// The Boolean result only chooses the message; a false result does not reset the
				// connection.
				if ((Boolean) mbsc.invoke(getEngineMbean(), "stop", args, types)) {
					System.out.println("Stop bundle successfully");
				} else {
					System.out.println("Fail to stop bundle");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mbsc = null;
			}
		} else {
			System.out.println("App server was not started or can't find the bean");
		}
	}
	
	
	public void stopService(String service) throws Exception {
		if (getMbeanServer() != null) {
			try {
				Object[] args = { service };
				String[] types = { String.class.getName() };
				if ((Boolean) mbsc.invoke(getEngineMbean(), "stopService", args, types)) {
					System.out.println("Stop service successfully");
				} else {
					System.out.println("Fail to stop service");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mbsc = null;
			}
		} else {
			System.out.println("App server was not started or can't find the bean");
		}
	}

	/**
	 * Opens the JMX connection lazily on first use, and again after any failure has set mbsc to
	 * null, so a dropped connection is retried on the next command; the connector of the dropped
	 * connection is closed first. If the connect fails it returns null.
	 */
	public MBeanServerConnection getMbeanServer() {
		if (mbsc == null) {
			try {
				if (connector != null) {
					try {
						connector.close();
					} catch (IOException e) {
						// its resources are released as far as they can be, even when the close fails
					}
				}
				url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + jmx_port + "/server");
				connector = JMXConnectorFactory.connect(url, null);
				mbsc = connector.getMBeanServerConnection();
				// The name is set only after a connection succeeds, so every caller that got a
				// non-null mbsc also has the MBean name.
				engineMbean = new ObjectName("com.mimenix.vcs.jmx:type=Engine");
			} catch (Exception ex) {
				// On failure mbsc stays null, so the caller takes its "not started" branch and the
				// next call tries again.
				logger.error(ex.getStackTrace());
				ex.printStackTrace();
			}
		}
		return mbsc;

	}

	/**
	 * This function will print out the prompt
	 */
	private void printUsage() {
		// The doubled backslash in the literals prints as one character; for example, bundle
		// "mail" shows the prompt bundle\mail > .
		if (bundleName == "" && serviceName == "")
			System.out.print("> ");
		else if (bundleName != "")
			System.out.print("bundle\\" + bundleName + " > ");
		else
			System.out.print("service\\" + serviceName + " > ");
	}

	/**
	 * Provide cli command support for Bundle to run a bundle
	 * 
	 * @return
	 * @throws Exception
	 */
	NaturalCLI getBundleCLI() throws Exception {
		// Each command gets this manager so it can call back into the operations and scope
		// setters. NaturalCLI matches the split input words against these commands.
		Set set = new HashSet<>();

		set.add(new ExitBundleCommand(this));
		set.add(new ReloadBundleCommand(this));
		set.add(new ExecuteBundleCommand(this));
		set.add(new HelpBundleCommand(this));
		set.add(new StatusBundleCommand(this));
		set.add(new StopBundleCommand(this));
		set.add(new StartBundleCommand(this));

		return new NaturalCLI(set);
	}

	
	/**
	 * Unlike the bundle set, this set has no reload command, although the input loop still passes
	 * a bare "reload" through without the execute prefix.
	 */
	NaturalCLI getServiceCLI() throws Exception {
		Set set = new HashSet<>();

		set.add(new ExitServiceCommand(this));
		set.add(new StatusServiceCommand(this));
		set.add(new StopServiceCommand(this));
		set.add(new StartServiceCommand(this));
		set.add(new HelpServiceCommand(this));
		set.add(new ExecuteServiceCommand(this));
		

		return new NaturalCLI(set);
	}
	
	/**
	 * This function will get general cli support
	 * 
	 * @return
	 * @throws Exception
	 */
	NaturalCLI getEngineCLI() throws Exception {
		// The top-level command set, used while no bundle or service scope is active. Its set
		// commands are the ones that enter a scope.
		Set set = new HashSet<>();

		set.add(new ExitCommand(this));
		set.add(new ReloadCommand(this));
		set.add(new ShutdownCommand(this));
		set.add(new SetBundleCommand(this));
		set.add(new SetServiceCommand(this));
		set.add(new ShowBundlesCommand(this));
		set.add(new HelpCommand(this));
		set.add(new ShowEnviCommand(this));
		set.add(new ShowServicesCommand(this));

		return new NaturalCLI(set);
	}

	/**
	 * This function will start the cli with cli engine
	 * 
	 * @throws Exception
	 */
	public void cli() throws Exception {
		// Configuration is loaded before any command runs.
		Config.loadConfig();
		System.out.println("Application Server CLI");
		String prompt = "";
		// The three command sets are built once and reused for every line; only the scope decides
		// which one runs.
		NaturalCLI engineCLI = getEngineCLI();
		NaturalCLI bundleCLI = getBundleCLI();
		NaturalCLI serviceCLI = getServiceCLI();

		// System.console() returns null when the JVM has no interactive console; readLine then
		// throws and the outer catch ends the shell.
		Console console = System.console();

		try {
			// The loop has no break. It ends only when an exception escapes the inner try, for
			// example when readLine returns null at end of input and trim() fails.
			while (true) {
				printUsage();
				String line = console.readLine("");
				// Blank or whitespace-only lines are skipped and the prompt is printed again.
				if (line.trim().equalsIgnoreCase(""))
					continue;

				if (bundleName.equalsIgnoreCase("") == false || serviceName.equalsIgnoreCase("") == false) {
					// Inside a bundle or service scope, any line that is not exactly one of these
					// six words (case ignored) gets "execute " in front, so "list all" runs as
					// "execute list all". A built-in word followed by more text, such as "stop
					// now", is prefixed too. A line that already starts with "execute " is left as it is.
					if (line.equalsIgnoreCase("reload") == false & line.equalsIgnoreCase("exit") == false & line.equalsIgnoreCase("help") == false
							& line.equalsIgnoreCase("status") == false & line.equalsIgnoreCase("stop") == false & line.equalsIgnoreCase("start") == false
							& line.toLowerCase().startsWith("execute ") == false)
						line = "execute " + line;
				}

				// Splits on single spaces, so repeated spaces give empty words; for example,
				// "execute  a" becomes ["execute", "", "a"].
				String[] parts = line.split(" ");
				try {

					// Engine scope runs only when both names are empty; otherwise bundle scope
					// wins over service scope.
					if (bundleName.equalsIgnoreCase("") && serviceName.equalsIgnoreCase("")) {
						engineCLI.execute(parts);
					} else if (bundleName.equalsIgnoreCase("") == false) {

						bundleCLI.execute(parts);
					} else {
						serviceCLI.execute(parts);
					}

				} catch (Exception e) {
					// Any exception from execute, including one thrown inside a command, is
					// reported as an unknown command, and the loop goes on.
					System.out.println("Unknown command !");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
