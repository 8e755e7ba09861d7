/*
 * Declares the management interface for Engine. Under the JMX standard MBean naming rule, a class
 * Engine implementing EngineMBean exposes these methods as operations, and the parameterless
 * getStatus as a readable Status attribute.
 */
package com.mimenix.vcs.jmx;

public interface EngineMBean {
    public void shutdown(); 
    public int getStatus();
    public int getStatus(String bundleName);
    public int getServiceStatus(String serviceName);
    public boolean reload();
    public boolean reload(String interface_bundle);
    public boolean reloadService(String interface_bundle);
    public boolean stop();
    public boolean stop(String bundle);
    public boolean stopService(String service);
    public boolean start();
    public boolean start(String bundle);
    public boolean startService(String service);
    public String runCommand(String interface_bundle,String cmd);
    public String runCommand(String interface_bundle,String cmd,String params);
    public String runServiceCommand(String service,String cmd,String params);
}
