package com.mimenix.vcs.common;

/**
 * A thread of a VegaThreadFactory pool, named after its pool.
 */
public class VegaThread extends Thread
{
	public VegaThread(Runnable runnable, String poolName)
	{
		super(runnable, poolName);
	}
}
