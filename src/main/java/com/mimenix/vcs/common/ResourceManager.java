/*
 * Supplies the fixed locations of the configuration files. All are relative paths under ../config,
 * resolved against the process working directory, so the program must start from a directory
 * beside config.
 */
package com.mimenix.vcs.common;

public class ResourceManager
{
	public static String getConfigEventMappingPath()
	{
		return "../config/eventrouter.xml";
	}
	
	public static String getEngineConfigPath()
	{
		return "../config/config.xml";
	}
	
	/**
	 * Returns the directory itself, ending in a slash so a file name can be appended directly.
	 */
	public static String getConfigPath()
	{
		return "../config/";
	}
	
	public static String getAlertConfigPath()
	{
		return "../config/alert.xml";
	}
	
	public static String getConfigBundlesPath()
	{
		return "../config/config-bundles.xml";
	}
	
	public static String getConfigServicesPath()
	{
		return "../config/services.xml";
	}
	
	public static String getTimerServicesPath()
	{
		return "../config/timer.xml";
	}
	
	public static String getRestfulServicesPath()
	{
		return "../config/restful.xml";
	}

	public static String getCachePath()
	{
		return "../config/ehcache.xml";
	}
	
	public static String getPolicyPath()
	{
		// Unlike the other paths, this one has no file extension.
		return "../config/policy";
	}
	
	public static String getMonitorConfigPath()
	{
		return "../config/monitor.xml";
	}
	
	
	
	public static String getPoolConfigPath()
	{
		return "../config/pool.xml";
	}
}
