/*
 * Holds one REST server definition: a Jersey resource config class name, its resource packages and
 * a listening port. RestfulParser builds one per configuration category, and StartWebServer reads
 * it to set servlet init parameters and the port.
 */
package com.mimenix.vcs.service.restful;

public class Restful
{
    private String resourceConfigClass;
    private String resourcePackages;
    private int port;
    
    public Restful(String resourceConfigClass,String resourcePackages,int port)
    {
        this.setResourceConfigClass(resourceConfigClass);
        this.setResourcePackages(resourcePackages);
        this.setPort(port);
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public int getPort()
    {
        return port;
    }

    public void setResourceConfigClass(String resourceConfigClass)
    {
        this.resourceConfigClass = resourceConfigClass;
    }

    public String getResourceConfigClass()
    {
        return resourceConfigClass;
    }

    public void setResourcePackages(String resourcePackages)
    {
        this.resourcePackages = resourcePackages;
    }

    public String getResourcePackages()
    {
        return resourcePackages;
    }
}
