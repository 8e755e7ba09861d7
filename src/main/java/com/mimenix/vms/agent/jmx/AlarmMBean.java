/*
 * Empty management interface, so the standard MBean Alarm exposes no attributes or operations.
 */
package com.mimenix.vms.agent.jmx;

public interface AlarmMBean {

}
