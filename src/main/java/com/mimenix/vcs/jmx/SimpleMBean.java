/*
 * Standard MBean interface whose methods Simple exposes as JMX operations.
 */
package com.mimenix.vcs.jmx;

public interface SimpleMBean {

    public String hello(String name);
    public String runCommand(String name, String cmd);
    public String runCommand(String name, String cmd, String params);
}
