/*
 * Quartz job run on each firing. It reads the trigger name, event class name and TimerStack that
 * TimerStack stored in the job's data map, and hands the name and event to that stack's service
 * method. Errors are logged and never rethrown to Quartz.
 */
package com.mimenix.vcs.service.timer;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TriggerJob implements Job {
	
	static transient Logger logger = Logger.getLogger(TriggerJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		try {
			
			JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
			
			String triggerName = jobDataMap.getString("name");
			String eventName = jobDataMap.getString("event");
			TimerStack stack = (TimerStack)jobDataMap.get("stack");
			
			if (logger.isDebugEnabled()) {
				logger.debug("TRIGGER NAME:" + triggerName);
				logger.debug("EVENT NAME:" + eventName);
			}

			stack.service(triggerName, eventName);
		} catch (Exception e) {
			logger.error("Error Trigger", e);
			e.printStackTrace();
		}
		
	}

}
