/*
 * Creates each pool thread as an EngineThread carrying the runnable and the pool name fixed at
 * construction.
 */
package com.mimenix.vcs.engine;

import java.util.concurrent.ThreadFactory;

public class EngineThreadFactory implements ThreadFactory
{

	private final String poolName;

	public EngineThreadFactory(String poolName)
	{
		this.poolName = poolName;
	}

	public Thread newThread(Runnable runnable)
	{
		return new EngineThread(runnable, poolName);
	}
}
