/*
 * Event subclass that carries one int value, set at construction.
 */
package com.mimenix.vcs.event;

public class MyEvent extends Event {
	int value;
	public MyEvent(int value){
		this.value = value;
	}
	@Override
	public Class<? extends Message> getType() {
		return this.getClass();
	}
	public int getValue(){
		return value;
	}
}
