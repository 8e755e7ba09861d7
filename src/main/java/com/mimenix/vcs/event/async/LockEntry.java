package com.mimenix.vcs.event.async;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Holds a Lock and a Condition together, so both can be passed and stored as a single value.
 */
public class LockEntry {
	Lock lock;
	Condition con;
	public LockEntry(Lock lock,Condition con){
		this.lock = lock;
		this.con = con;
	}
	public Lock getLock() {
		return lock;
	}
	public Condition getCondition(){
		return this.con;
	}
}
