/*
 * An event that carries the name of the timer trigger that fired it, and reports its own runtime
 * class as its message type, so subclasses report themselves.
 */
package com.mimenix.vcs.service.timer;

import com.mimenix.vcs.event.Event;
import com.mimenix.vcs.event.Message;

public class TimerEvent extends Event{
	
	String name;

	public TimerEvent(){};
	public TimerEvent(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	@Override
	public Class<? extends Message> getType() {
		return this.getClass();
	}
	
	

}
