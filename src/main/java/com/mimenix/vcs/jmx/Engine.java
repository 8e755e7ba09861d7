/*
 * Exposes the application engine over JMX. Each operation looks up a bundle or service by name,
 * checks its status, and moves it through STOPPED, STARTING, STARTED and STOPPING around the real
 * start, stop or reload call. Start and stop act only from the settled opposite state, and they
 * put the status back when the call returns false. Bundle changes and reloads also push event info
 * to peers when EngineConfig.peerEnabled is set; service changes never do. The status getters turn
 * the enum into small integer codes.
 */
package com.mimenix.vcs.jmx;

import com.mimenix.vcs.common.EngineConfig;
import com.mimenix.vcs.engine.AbstractBundle;
import com.mimenix.vcs.engine.AbstractService;
import com.mimenix.vcs.engine.AppEngine;
import com.mimenix.vcs.engine.Bundle;

public class Engine implements EngineMBean {
    AppEngine engine;
    public Engine(AppEngine engine){
        this.engine =  engine;
    }
    
    public boolean start(){
        this.engine.start();
        return true;
    }

    /**
     * Returns false without any change for an unknown name or for a bundle that is not STOPPED.
     */
    public boolean start(String name) {
        AbstractBundle srv = null;
        try{
            srv = engine.getBundleManager().getBundle(name);
            if(srv == null) return false;
            if(!srv.getStatus().equals(Bundle.BUNDLE_STATUS.STOPPED)) return false;
            
            // Set before start() runs, so status queries report 3 while it is running.
            srv.setStatus(Bundle.BUNDLE_STATUS.STARTING);
            boolean started = srv.start();
            if(started){
                srv.setStatus(Bundle.BUNDLE_STATUS.STARTED);
                // Peers are told only after the status is STARTED, so the info they receive
                // reflects the new state.
                if(EngineConfig.peerEnabled)this.engine.getPeerStack().sendEventInfo();
                return true;
            }else{
                srv.setStatus(Bundle.BUNDLE_STATUS.STOPPED);
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
            // a start that threw leaves the bundle stopped, so it can be started again
            if(srv != null && srv.getStatus().equals(Bundle.BUNDLE_STATUS.STARTING)) srv.setStatus(Bundle.BUNDLE_STATUS.STOPPED);
            return false;
        }
    }
    
    /**
     * Follows the same state steps as start(String), but for services and with no try/catch, so an
     * exception from start() reaches the JMX caller; no peer info is sent.
     */
    public boolean startService(String name) {
        AbstractService srv = engine.getServiceManager().getService(name);
        if(srv == null) return false;
        if(!srv.getStatus().equals(AbstractService.SERVICE_STATUS.STOPPED)) return false;
        
        srv.setStatus(AbstractService.SERVICE_STATUS.STARTING);
        boolean started = srv.start();
        if(started){
            srv.setStatus(AbstractService.SERVICE_STATUS.STARTED);
            return true;
        }else{
            srv.setStatus(AbstractService.SERVICE_STATUS.STOPPED);
            return false;
        }
    }

    /**
     * Always returns true and changes no state.
     */
    public boolean stop() {
        return true;
    }
    
    /**
     * Mirrors start(String): only a STARTED bundle is stopped, and a false result from stop() puts
     * it back to STARTED.
     */
    public boolean stop(String name){
        AbstractBundle srv = null;
         try{
        srv = engine.getBundleManager().getBundle(name);
        if(srv == null) return false;
        if(!srv.getStatus().equals(Bundle.BUNDLE_STATUS.STARTED)) return false;
        srv.setStatus(Bundle.BUNDLE_STATUS.STOPPING);
        // A value of true here means the stop succeeded.
        boolean started = srv.stop();
        if(started){
            srv.setStatus(Bundle.BUNDLE_STATUS.STOPPED);
            if(EngineConfig.peerEnabled)this.engine.getPeerStack().sendEventInfo();
            return true;
        }else{
            srv.setStatus(Bundle.BUNDLE_STATUS.STARTED);
            return false;
        }
        }catch(Exception e){
            e.printStackTrace();
            // a stop that threw leaves the bundle started, as a stop that failed does
            if(srv != null && srv.getStatus().equals(Bundle.BUNDLE_STATUS.STOPPING)) srv.setStatus(Bundle.BUNDLE_STATUS.STARTED);
            return false;
        }
    }
    
    /**
     * Services follow the same STARTED to STOPPING to STOPPED path, and an exception from stop()
     * propagates to the caller.
     */
    public boolean stopService(String name){
        AbstractService srv = engine.getServiceManager().getService(name);
        if(srv == null) return false;
        if(!srv.getStatus().equals(AbstractService.SERVICE_STATUS.STARTED)) return false;
        srv.setStatus(AbstractService.SERVICE_STATUS.STOPPING);
        boolean started = srv.stop();
        if(started){
            srv.setStatus(AbstractService.SERVICE_STATUS.STOPPED);
            return true;
        }else{
            srv.setStatus(AbstractService.SERVICE_STATUS.STARTED);
            return false;
        }
    }
    public void shutdown(){
            engine.shutdown();
    }

    /**
     * The engine-wide status is always 0, the same code that getStatus(name) uses for STARTED.
     */
    public int getStatus() {
        return 0;
    }
    
    /**
     * Codes: 0 STARTED, 1 STOPPED, 2 STOPPING, 3 STARTING, -2 any other status, -1 no bundle with
     * that name; getServiceStatus uses the same codes for services.
     */
    public int getStatus(String name) {
        AbstractBundle srv = engine.getBundleManager().getBundle(name);
        if(srv!=null){
            if(srv.getStatus().equals(Bundle.BUNDLE_STATUS.STARTED)) return 0;
            else if(srv.getStatus().equals(Bundle.BUNDLE_STATUS.STOPPED)) return 1;
            else if(srv.getStatus().equals(Bundle.BUNDLE_STATUS.STOPPING)) return 2;
            else if(srv.getStatus().equals(Bundle.BUNDLE_STATUS.STARTING)) return 3;
            else return -2;
        }else{
            return -1;
        }
       
    }
    
    public int getServiceStatus(String name) {
        AbstractService srv = engine.getServiceManager().getService(name);
        if(srv!=null){
            if(srv.getStatus().equals(AbstractService.SERVICE_STATUS.STARTED)) return 0;
            else if(srv.getStatus().equals(AbstractService.SERVICE_STATUS.STOPPED)) return 1;
            else if(srv.getStatus().equals(AbstractService.SERVICE_STATUS.STOPPING)) return 2;
            else if(srv.getStatus().equals(AbstractService.SERVICE_STATUS.STARTING)) return 3;
            else return -2;
        }else{
            return -1;
        }
       
    }
    
    /**
     * Reloads the whole engine, notifies peers when enabled, and always returns true.
     */
    public boolean reload(){
        this.engine.reload();
        if(EngineConfig.peerEnabled)this.engine.getPeerStack().sendEventInfo();
        return true;
    }
    
    /**
     * Only a STARTED bundle is reloaded. Its result is returned, and peers are told even when the
     * reload returns false.
     */
    public boolean reload(String interface_bundle){
        AbstractBundle srv = engine.getBundleManager().getBundle(interface_bundle);
        if(srv!=null){
            if(srv.getStatus().equals(Bundle.BUNDLE_STATUS.STARTED)){
                boolean result =  srv.reload();
                if(EngineConfig.peerEnabled)this.engine.getPeerStack().sendEventInfo();
                return result;
            }else{
                return false;
            }
        }else{
            return false;
        }
            
    }
    
    /**
     * Maps true to 0 and false to 1, matching the STARTED and STOPPED codes of getStatus.
     */
    public int getIntValue(boolean bool){
        if(bool)
            return 0;
        else
            return 1;
    }
    
    /**
     * Works like reload(String), but for services and without peer notification.
     */
    public boolean reloadService(String interface_bundle){
        AbstractService srv = engine.getServiceManager().getService(interface_bundle);
        if(srv!=null){
            if(srv.getStatus().equals(AbstractService.SERVICE_STATUS.STARTED)){
                return srv.reload();
            }else{
                return false;
            }
        }else{
            return false;
        }
            
    }
    
    /**
     * Prints the bundle name here, but the three-argument overload prints the command instead;
     * both pass back the engine's result string.
     */
    public String runCommand(String interface_bundle,String cmd){
        System.out.println("COMMAND:"+interface_bundle);
        return this.engine.runCommand(interface_bundle, cmd);
            
    }
    
    public String runCommand(String interface_bundle,String cmd,String params){
        System.out.println("COMMAND:"+cmd);
        return this.engine.runCommand(interface_bundle, cmd, params);
            
    }
    
    public String runServiceCommand(String interface_bundle,String cmd,String params){
        System.out.println("COMMAND:"+cmd);
        return this.engine.runServiceCommand(interface_bundle, cmd, params);
            
    }
}
