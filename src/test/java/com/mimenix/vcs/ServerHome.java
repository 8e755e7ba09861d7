package com.mimenix.vcs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * A server home made from the built one (bin/, config/, lib/ and web/ of vcs.home) in a new folder
 * of target/, with its own JMX port and its own bundles, started and driven through bin/vcs.sh.
 */
public class ServerHome {
	public static final Path BUILT = Paths.get(System.getProperty("vcs.home", ".")).toAbsolutePath();

	public final Path home;
	public final int jmxPort;
	Process process;

	public ServerHome() throws IOException {
		this("home");
	}

	/**
	 * A home in a new folder of target/ whose name begins with the prefix.
	 */
	public ServerHome(String prefix) throws IOException {
		home = Files.createTempDirectory(Files.createDirectories(BUILT.resolve("target")), prefix);
		jmxPort = freePort();
		Files.createDirectories(home.resolve("bin"));
		Files.createDirectories(home.resolve("bundles"));
		Files.copy(BUILT.resolve("bin/vcs.sh"), home.resolve("bin/vcs.sh"), StandardCopyOption.COPY_ATTRIBUTES);
		// linked jar by jar: the JVM resolves a linked folder on the class path to the built home
		Files.createDirectories(home.resolve("lib"));
		for (File jar : BUILT.resolve("lib").toFile().listFiles()) {
			Files.createLink(home.resolve("lib").resolve(jar.getName()), jar.toPath());
		}
		Files.createSymbolicLink(home.resolve("web"), BUILT.resolve("web"));
		copyTree(BUILT.resolve("config"), home.resolve("config"));
		setProperty("config.xml", "engine", "jmx_port", String.valueOf(jmxPort));
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Fails when the port takes connections on an address of this machine other than loopback.
	 */
	public static void assertOnlyOnLoopback(int port) throws IOException {
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(nic.getInetAddresses())) {
				if (!address.isLoopbackAddress()) {
					try (Socket socket = new Socket()) {
						socket.connect(new InetSocketAddress(address, port), 1000);
						throw new AssertionError("port " + port + " is open on " + address);
					} catch (IOException refused) {
					}
				}
			}
		}
	}

	static void copyTree(Path from, Path to) throws IOException {
		Files.createDirectories(to);
		for (File f : from.toFile().listFiles()) {
			Files.copy(f.toPath(), to.resolve(f.getName()));
		}
	}

	/**
	 * Sets a property of a category in a config file of this home, adding it when absent.
	 */
	public void setProperty(String file, String category, String name, String value) throws IOException {
		Path path = home.resolve("config").resolve(file);
		String xml = new String(Files.readAllBytes(path), "UTF-8");
		String open = "<category name=\"" + category + "\">";
		if (!xml.contains(open)) {
			xml = xml.replace("</properties>", open + "\n</category>\n</properties>");
		}
		int start = xml.indexOf(open);
		int end = xml.indexOf("</category>", start);
		String body = xml.substring(start, end);
		String property = "<property name=\"" + name + "\" value=\"" + value + "\"/>";
		String replaced = body.replaceAll("<property name=\"" + name + "\" value=\"[^\"]*\"/>", property);
		if (replaced.equals(body)) {
			replaced = body + property + "\n";
		}
		writeConfig(file, xml.substring(0, start) + replaced + xml.substring(end));
	}

	public void writeConfig(String file, String content) throws IOException {
		Files.write(home.resolve("config").resolve(file), content.getBytes("UTF-8"));
	}

	/**
	 * Copies the built example bundle, hello, into bundles/.
	 */
	public void addExampleBundle() throws IOException {
		Files.copy(BUILT.resolve("bundles/vcs-example.jar"), home.resolve("bundles/vcs-example.jar"));
	}

	/**
	 * Writes bundles/NAME.jar holding the given test classes (with their inner classes) and a
	 * bundle.xml naming the first of them.
	 */
	public File addBundle(String name, Class<?>... classes) throws IOException {
		File jar = home.resolve("bundles").resolve(name + ".jar").toFile();
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
			out.putNextEntry(new JarEntry("bundle.xml"));
			out.write(("<bundle><name>" + name + "</name><class>" + classes[0].getName()
					+ "</class><version>1.0</version></bundle>").getBytes("UTF-8"));
			for (Class<?> c : classes) {
				String path = c.getName().replace('.', '/');
				File dir = new File(c.getProtectionDomain().getCodeSource().getLocation().getPath(), path).getParentFile();
				String simple = path.substring(path.lastIndexOf('/') + 1);
				for (File f : dir.listFiles()) {
					if (f.getName().equals(simple + ".class") || f.getName().startsWith(simple + "$")) {
						out.putNextEntry(new JarEntry(path.substring(0, path.lastIndexOf('/') + 1) + f.getName()));
						out.write(Files.readAllBytes(f.toPath()));
					}
				}
			}
		}
		return jar;
	}

	public Process run(String... args) throws IOException {
		String[] command = new String[args.length + 1];
		command[0] = home.resolve("bin/vcs.sh").toString();
		System.arraycopy(args, 0, command, 1, args.length);
		return new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(home.resolve("out-" + args[0] + ".log").toFile()).start();
	}

	/**
	 * Runs a client command (reload, shutdown, help ...) to its end and returns what it printed.
	 */
	public String client(String arg) throws Exception {
		run(arg).waitFor(60, TimeUnit.SECONDS);
		return new String(Files.readAllBytes(home.resolve("out-" + arg + ".log")), "UTF-8");
	}

	/**
	 * Starts the server and waits until it has loaded its bundles.
	 */
	public ServerHome start() throws Exception {
		process = run("start");
		if (!awaitOutput("BUNDLE MANAGER START", 60000)) {
			throw new IllegalStateException("server did not start:\n" + output());
		}
		return this;
	}

	public String output() throws IOException {
		return new String(Files.readAllBytes(home.resolve("out-start.log")), "UTF-8");
	}

	/**
	 * Waits until the server's output holds the text.
	 */
	public boolean awaitOutput(String text, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!output().contains(text)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(200);
		}
		return true;
	}

	/**
	 * Types the lines into "bin/vcs.sh cli" on a terminal, as a user does, and returns the screen.
	 */
	public String cli(String... lines) throws Exception {
		Process p = new ProcessBuilder("script", "-qfec", "'" + home.resolve("bin/vcs.sh") + "' cli", "/dev/null")
				.redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write((String.join("\n", lines) + "\n").getBytes("UTF-8"));
		}
		String screen = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor(30, TimeUnit.SECONDS);
		return screen;
	}

	public void stop() throws Exception {
		if (process != null && process.isAlive()) {
			process.destroy();
			if (!process.waitFor(10, TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
		}
	}
}
