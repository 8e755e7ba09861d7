package com.mimenix.vcs.bootstrap;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Builds URLClassLoaders from directories and the jars directly inside them.
 */
public class LibLoader {
	private static FileFilter m_dirFilter = new FileFilter() {
		public boolean accept(File f) {
			return f.isDirectory();
		}
	};
	private static FilenameFilter m_jarFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.endsWith(".jar");
		}
	};

	/**
	 * @param pathList
	 *            a list of directories, separated by the path separator, that
	 *            will be searched for jars.
	 * @param searchSubDirs
	 *            whether sub-directories are searched as well
	 * @return a classloader setup to load all classes within the specified
	 *         directories
	 * @throws MalformedURLException
	 */
	public static ClassLoader loadClasses(String pathList, boolean searchSubDirs) throws MalformedURLException {
		// Tokens are split on File.pathSeparator, and StringTokenizer skips empty ones. URL order
		// follows token order, which is the search order of the loader.
		LinkedList<URL> urls = new LinkedList<URL>();
		StringTokenizer t = new StringTokenizer( pathList, File.pathSeparator );
		while( t.hasMoreTokens() ) {
			String name = t.nextToken();
			loadClasses( new File(name), searchSubDirs, urls );
		}
		return newClassLoader(urls);
	}
	public static ClassLoader loadClasses(File path, boolean searchSubDirs) throws MalformedURLException {
		LinkedList<URL> urls = new LinkedList<URL>();
		loadClasses(path, searchSubDirs, urls);
		return newClassLoader(urls);
	}
	public static ClassLoader newClassLoader(LinkedList<URL> urls) {
		// No parent is given, so the default parent loader is used, and parent delegation means
		// classes found there take precedence over these URLs.
		return URLClassLoader.newInstance(urls.toArray(new URL[0]));
	}

	public static void loadClasses(File path, boolean searchSubDirs, LinkedList<URL> urls) throws MalformedURLException {
		// Each directory's own URL comes first, so loose classes and resources in it are found.
		// Its sub-directories follow (only when searchSubDirs is set, depth first), then its jars.
		urls.add( path.toURL() );
		// include sub-directories
		if (searchSubDirs) {
			File[] subdirs = path.listFiles(m_dirFilter);
			// listFiles returns null for a non-directory or an unreadable directory. Such a path
			// still contributes its own URL.
			if (subdirs != null) {
				for (File f : subdirs) {
					loadClasses(f, searchSubDirs, urls); // recurse
				}
			}
		}
		// Only names ending exactly in ".jar" are matched, so the match is case-sensitive.
		File[] jars = path.listFiles(m_jarFilter);
		if (jars != null) {
			for (File f : jars) {
				urls.add(f.toURL());
			}
		}
	}

	// directory holding the jar this class was loaded from, or null if not loaded from a local jar
	public static File findBootstrapHome() {
		ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			String classResourceName = LibLoader.class.getName().replace('.','/') + ".class";
			URL classResource = currentClassLoader.getResource(classResourceName);
			String protocol = classResource.getProtocol();
			if (protocol.equals("jar")) {
				URL classURL = new URL(classResource.getFile());
				protocol = classURL.getProtocol();
				if (protocol.equals("file")) {
					String filePath = classURL.toURI().getPath();
					// For jar:file:/opt/app/lib/boot.jar!/com/mimenix/... the inner URL's path is
					// "/opt/app/lib/boot.jar!/com/...", decoded, so "my%20app" is "my app". The
					// text before the last '!' is the jar, and its parent /opt/app/lib is returned.
					int bangIndex = filePath.lastIndexOf('!');
					return new File(filePath.substring(0, bangIndex)).getParentFile();
				}
			}
			return null;
		}
		catch (MalformedURLException | URISyntaxException e) {
			return null;
		}
	}
}
