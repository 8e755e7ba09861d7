/*
 * JMX notification type for statistics batches, stamped with its creation time and the caller's
 * sequence number.
 */
package com.mimenix.vms.agent.jmx;

import javax.management.Notification;

public class StatisticNotification extends Notification {
	public static final String MATCH = "com.mimenix.vms.statistic";

	public StatisticNotification(Object source, String message, long count) {
		super(MATCH, source, count, message);
		this.setTimeStamp(System.currentTimeMillis());
	}

}
