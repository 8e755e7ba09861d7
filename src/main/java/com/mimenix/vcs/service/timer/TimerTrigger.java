/*
 * Holds one trigger definition: its name, the event class name to raise, a start delay in
 * milliseconds, and a period string that TimerStack reads as a count or an hour for the interval
 * types and as a cron expression for the cron type.
 */
package com.mimenix.vcs.service.timer;

public class TimerTrigger {
	String triggerName;
	String periodTrigger;
	String triggerType;
	String eventName;
	int startTime;
	
	
	public TimerTrigger(String triggerName, String periodTrigger,String triggerType,String eventName,int startTime){
		this.triggerName = triggerName;
		this.periodTrigger  = periodTrigger;
		this.triggerType = triggerType;
		this.startTime = startTime;
		this.eventName = eventName;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public String getPeriodTrigger() {
		return periodTrigger;
	}
	
	public String getTriggerType(){
		return triggerType;
	}

	public int getStartTime() {
		return startTime;
	}

	public String getEventName() {
		return eventName;
	}
	

}
