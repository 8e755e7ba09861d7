/*
 * JMX notification type for alerts, identified by its type string. It defines severity constants
 * from FINEST 0 up to CRITICAL 6 for the alert payload's level, and takes its sequence number from
 * the caller's counter.
 */
package com.mimenix.vms.agent.jmx;

import javax.management.Notification;

public class AlertNotification extends Notification {
	public static final String MATCH = "com.mimenix.vms.alert";
	
	public static final int FINEST = 0;
	public static final int FINER = 1;
	public static final int FINE = 2;
	public static final int CONFIG = 3;
	public static final int INFO = 4;
	public static final int WARNING = 5;
	public static final int CRITICAL = 6;

	public AlertNotification(Object source, String message, long count){
		super(MATCH, source, count, message);
		this.setTimeStamp(System.currentTimeMillis());
	}
	
}
