/*
 * Exposes the timer as an engine service. start and stop are handed to a TimerStack, and the
 * scheduling methods pass straight through to it. Jobs can therefore be added or removed at run
 * time, but only after start has created the scheduler.
 */
package com.mimenix.vcs.service.timer;

import com.mimenix.vcs.engine.AbstractService;
import com.mimenix.vcs.engine.AppEngine;

import java.util.Properties;

public class TimerService extends AbstractService {

	/**
	 * Created with the service itself so that fired jobs can reach the engine's event router
	 * through getAppEngine.
	 */
	TimerStack stack = new TimerStack(this);

	public TimerService(String name, Properties properties, AppEngine appEngine) {
		super(name, properties, appEngine);
	}

	@Override
	public boolean start() {
		return stack.start();
	}

	@Override
	public boolean stop() {
		return stack.stop();
	}

	@Override
	public boolean reload() {
		// Reports success without touching the stack, so configured triggers are not reread here.
		return true;
	}

	public void scheduleJob(String triggerName, String periodTrigger, String triggerType, int startTime, String eventName) throws Exception {
		stack.scheduleJob(triggerName, periodTrigger, triggerType, startTime, eventName);
	}

	/**
	 * Without an event name, the job raises a plain TimerEvent carrying the trigger name.
	 */
	public void scheduleJob(String triggerName, String periodTrigger, String triggerType, int startTime) throws Exception {
		stack.scheduleJob(triggerName, periodTrigger, triggerType, startTime);
	}

	public void unscheduleJob(String jobName) throws Exception {
		stack.unscheduleJob(jobName);
	}

	@Override
	public String onCommand(String command, String[] parameters) {
		System.out.println("COMMAND:"+command);
		return "OK";
	}
}
