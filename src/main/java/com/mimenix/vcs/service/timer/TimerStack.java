/*
 * Builds a Quartz scheduler and turns trigger definitions into jobs that each raise an event;
 * definitions come from configuration at start or from callers later. Each job carries its trigger
 * name, its event class name and this stack in its data map. When a job fires, TriggerJob passes
 * these back to service, which creates the event class reflectively and dispatches it through the
 * owning service's engine. The scheduler field is set only by start, so scheduling, unscheduling
 * and stop need start to have run first.
 */
package com.mimenix.vcs.service.timer;

import com.mimenix.vcs.event.Event;

import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class TimerStack {

	static transient Logger logger = Logger.getLogger(TimerStack.class);
	
	TriggerParser triggerParser;
	Scheduler scheduler;
	TimerService timerService;
	
	public TimerStack(TimerService service){
		timerService = service;
	}
	
	public Scheduler createScheduler() throws SchedulerException {
		return StdSchedulerFactory.getDefaultScheduler();
	}

	public boolean start() {
		logger.info("START SCHEDULLER");
		try {
			// A fresh parser on each start, so a restart rereads the configuration. A load failure
			// throws and makes start return false before any scheduler is created.
			triggerParser = new TriggerParser();
			triggerParser.loadConfig();
			scheduler = createScheduler();

			if (triggerParser.getTriggers().size() > 0) {
				for (int i = 0; i < triggerParser.getTriggers().size(); i++) {
					TimerTrigger trigger = triggerParser.getTriggers().get(i);
					// A trigger that fails to parse is logged and skipped, and the others are
					// still scheduled. A SchedulerException, or a NumberFormatException from a
					// non-numeric period, instead aborts the whole start.
					try {
						scheduleJob(scheduler, trigger);
					} catch (ParseException e) {
						e.printStackTrace();
						logger.error(e);
					}
				}
			}

			// Jobs are registered before the scheduler starts, so none fires until every
			// configured trigger has been tried.
			scheduler.start();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean stop() {
		try {
			// If start never ran, scheduler is null, and the resulting exception makes stop return
			// false.
			scheduler.shutdown();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean reload() {
		try {
			// The result of stop is not checked, so reload goes on to start even when stop failed.
			stop();
			// a reload whose start fails has failed
			if (!start()) {
				return false;
			}
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void scheduleJob(String triggerName, String periodTrigger,String triggerType, int startTime, String eventName) throws SchedulerException, ParseException{
		TimerTrigger trigger = new TimerTrigger(triggerName,periodTrigger,triggerType,eventName,startTime);
		
		scheduleJob(scheduler, trigger);
	}
	
	public void scheduleJob(String triggerName, String periodTrigger,String triggerType, int startTime) throws SchedulerException, ParseException{
		logger.debug("Schedule TIME Job");
		// Uses TimerEvent as the event class, the same class service falls back to for an empty
		// name.
		TimerTrigger trigger = new TimerTrigger(triggerName,periodTrigger,triggerType,"com.mimenix.vcs.service.timer.TimerEvent", startTime);
		
		scheduleJob(scheduler, trigger);
	}


	/**
	 * Quartz removes the trigger with this name in the default group; each trigger here takes its
	 * name from its definition.
	 */
	public void unscheduleJob(String jobName) throws SchedulerException {
		scheduler.unscheduleJob(jobName, Scheduler.DEFAULT_GROUP);
	}
	
	/**
	 * Runs for each firing, called from TriggerJob. The event class must be an Event subclass with
	 * a public constructor taking one String, which receives the trigger name. For example,
	 * eventName "" becomes TimerEvent and yields new TimerEvent(name). A null name, an unknown
	 * class or a failed dispatch is only logged, so the job never sees the error.
	 */
	public void service(String name, String eventName){
		try{
			if(logger.isDebugEnabled()){
				logger.debug("processs timing event:"+eventName);
			}
			
			if(eventName.equalsIgnoreCase("")){
				eventName= "com.mimenix.vcs.service.timer.TimerEvent";
			}else{
				logger.debug("Event Name:"+eventName);
			}

			Event event = (Event)Class.forName(eventName).getConstructor(String.class).newInstance(name);
			timerService.getAppEngine().getEventRouter().dispatch(event);
			
		}catch(Exception e){
			e.printStackTrace();
			logger.error(e.getStackTrace());
		}
	}

	/**
	 * Maps the type, compared case-insensitively, to a Quartz trigger. minutely and secondly
	 * repeat every period units indefinitely, dayly fires once a day at hour period and minute 0,
	 * and cron reads period as a cron expression. Any other type schedules nothing and reports no
	 * error.
	 */
	private void scheduleJob(Scheduler scheduler, TimerTrigger trigger) throws SchedulerException, ParseException {
		JobDetail detail = new JobDetail(trigger.getTriggerName(),Scheduler.DEFAULT_GROUP, TriggerJob.class);
		detail.getJobDataMap().put("name",trigger.getTriggerName());
		detail.getJobDataMap().put("event", trigger.getEventName());
		// The stack itself goes into the data map so TriggerJob can call service on it.
		detail.getJobDataMap().put("stack", this);
		Trigger trigger1 = null;
		
		if(trigger.getTriggerType().equalsIgnoreCase("minutely")){
			// Integer.valueOf throws NumberFormatException for a non-numeric period, which is not
			// a ParseException.
			trigger1 = TriggerUtils.makeMinutelyTrigger(Integer.valueOf(trigger.getPeriodTrigger()));
		}else if(trigger.getTriggerType().equalsIgnoreCase("secondly")){
			trigger1 = TriggerUtils.makeSecondlyTrigger(Integer.valueOf(trigger.getPeriodTrigger()));
		}else if(trigger.getTriggerType().equalsIgnoreCase("dayly")){
			trigger1 = TriggerUtils.makeDailyTrigger(Integer.valueOf(trigger.getPeriodTrigger()),0);
		}else if(trigger.getTriggerType().equalsIgnoreCase("cron")){
			
			// CronTrigger parses the expression here and throws ParseException if it is invalid.
			CronTrigger trigger2 = new CronTrigger(trigger.getTriggerName(),null,trigger.getPeriodTrigger());
			trigger2.setName(trigger.getTriggerName());
			trigger2.setStartTime( new Date(System.currentTimeMillis() + trigger.getStartTime()));

			// The cron branch schedules directly, because trigger1 stays null on this path.
			scheduler.scheduleJob(detail, trigger2);
		}
		
		
		if(trigger1 != null){

			trigger1.setName(trigger.getTriggerName());
			// startTime is an offset in milliseconds from now; for example, 5000 delays the first
			// firing by five seconds.
			trigger1.setStartTime( new Date(System.currentTimeMillis() + trigger.getStartTime()));
			// A job name already in use makes Quartz throw a SchedulerException, so every trigger
			// name must be unique.
			scheduler.scheduleJob(detail, trigger1);
			
		}
	}

}
