/*
 * start asks loadLib for the loader, then finds the static main(String[]) by reflection and
 * invokes it on a new thread named Main whose context class loader is that loader. If the loader
 * is null nothing runs, and a reflective failure prints a trace and exits with status 1.
 */
package com.mimenix.vcs.bootstrap;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;

/**
 * Launcher that builds a class loader over the bootstrap, bundles and config directories, then
 * runs com.mimenix.vcs.Main through that loader.
 */
public class Bootstrap {
	Class<?> mainClass; 
	ClassLoader classLoader;
	public static void main( String args[] ) throws Exception  {
		new Bootstrap().start(args);
	}
	
	public void start(String args[]) throws Exception{
		classLoader= loadLib();
		if (classLoader != null){
			final Class[] mainArgType = { args.getClass() };
			// The args array is wrapped as the only element, so invoke passes it as main's single
			// String[] parameter instead of spreading it.
			final Object[] mainArgs = { args };
			mainClass = classLoader.loadClass("com.mimenix.vcs.Main");
			final Method method = mainClass.getMethod("main",mainArgType);
			Runnable r = new Runnable(){
				@Override
				public void run() {
					try {
						method.invoke( null, mainArgs );
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						System.exit(1);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						System.exit(1);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						System.exit(1);
					}
				}
				
			};
			
			Thread currentThread = new Thread( r, "Main");
			currentThread.setContextClassLoader(classLoader );
			currentThread.start();
		}
	}
	
	
	public ClassLoader loadLib(){
		File bootstrapHome = LibLoader.findBootstrapHome();
		System.out.println( "Starting Application Server .." );
		// With a home of /opt/app/lib and ':' as separator this gives
		// /opt/app/lib:/opt/app/bundles, and the next line appends :/opt/app/config.
		String path = bootstrapHome.getPath() + File.pathSeparator + bootstrapHome.getParentFile().getPath() + File.separator + "bundles";
		path = path + File.pathSeparator + bootstrapHome.getParentFile().getPath() + File.separator + "config";
		try {
			return LibLoader.loadClasses(path,false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
