/*
 * Thread factory that wraps each submitted runnable in a VegaThread tagged with the pool name
 * given at construction.
 */
package com.mimenix.vcs.common;

import java.util.concurrent.ThreadFactory;

public class VegaThreadFactory implements ThreadFactory
{
	private final String poolName;

	public VegaThreadFactory(String poolName)
	{
		this.poolName = poolName;
	}

	public Thread newThread(Runnable runnable)
	{
		return new VegaThread(runnable, poolName);
	}

}
