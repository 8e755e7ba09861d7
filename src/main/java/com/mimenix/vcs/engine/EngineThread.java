package com.mimenix.vcs.engine;

/**
 * A thread of an engine pool, named after its pool.
 */
public class EngineThread extends Thread
{
	public EngineThread(Runnable runnable, String poolName)
	{
		super(runnable, poolName);
	}
}
