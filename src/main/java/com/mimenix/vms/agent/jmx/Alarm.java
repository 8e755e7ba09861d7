/*
 * A JMX MBean whose only job is to broadcast notifications; the empty AlarmMBean gives it no
 * attributes or operations. getNotificationInfo describes three notification kinds for listeners:
 * alerts, attribute changes and statistics. Each entry pairs its type string with the notification
 * class name that carries it.
 */
package com.mimenix.vms.agent.jmx;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.NotificationBroadcasterSupport;

public class Alarm extends NotificationBroadcasterSupport implements AlarmMBean 
{
	public MBeanNotificationInfo[] getNotificationInfo() 
	{
		String[] types = new String[] { AttributeChangeNotification.ATTRIBUTE_CHANGE };
		String[] statisticTypes = new String[] {StatisticNotification.MATCH};
		String[] alertTypes = new String[] {AlertNotification.MATCH};
		String name = AttributeChangeNotification.class.getName();
		String alertName = AlertNotification.class.getName();
		String satisticName = StatisticNotification.class.getName();
		String description = "An attribute of this MBean has changed";
		MBeanNotificationInfo[] infos = new MBeanNotificationInfo[3];
		infos[0] = new MBeanNotificationInfo(alertTypes,alertName,"Alarm Notification");
		infos[1] = new MBeanNotificationInfo(types,name, "Attribute Change Notification");
		infos[2] = new MBeanNotificationInfo(statisticTypes,satisticName,"Staticstic Notification");
		return infos;
 	}

}
