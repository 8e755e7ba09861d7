/*
 * Returns fixed replies: hello echoes its argument after a prefix, and both runCommand overloads
 * return the same constant.
 */
package com.mimenix.vcs.jmx;

public class Simple implements SimpleMBean {

    public String hello(String name){
        return "hello:" + name;
    }
    
    public String runCommand(String name, String cmd) {
       return "HELLO";
    }

    public String runCommand(String name, String cmd, String params) {
      return "HELLO";
    }
}
