/*
 * Pairs a Callback with its creation time; the dispatcher's sweep uses that time to discard
 * entries older than one minute.
 */
package com.mimenix.vcs.event;

import java.util.Date;

public class TimeoutCallback {
	Callback callback;
	Date created_at;
	public TimeoutCallback(Callback callback){
		this.callback = callback;
		this.created_at = new Date();
	}
	public Callback getCallback() {
		return callback;
	}
	public Date getCreatedTime() {
		return created_at;
	}
	
}
