/*
 * Contract for routing events to handlers registered per event class. Channels are registered and
 * unregistered by class and handler. Events can be dispatched with no reply, with a Callback, or
 * as a blocking call with a timeout, and each form also takes a sync flag. Handlers return
 * responses through callback(), and start, stop and reload control the router's lifecycle.
 */
package com.mimenix.vcs.event;

import com.google.common.collect.Multimap;

import java.util.concurrent.TimeUnit;

public interface DynamicRouter<E extends Message> {
	public void registerChannel(Class<? extends E> eventType, EventHandler<? extends E> eventHandler);
    public void unRegisterChannel(Class<? extends E> eventType, EventHandler<? extends E> eventHandler);
    public void dispatch(E event) throws Exception;
    public void dispatch(E event, Callback callback) throws Exception;
    public Object dispatch(Event event, int timeout, TimeUnit unit) throws Exception;
    public void dispatch(E event, Boolean sync) throws Exception;
    public void dispatch(E event, Callback callback, Boolean sync) throws Exception;
    public Object dispatch(Event event, int timeout, TimeUnit unit,  Boolean sync) throws Exception;
    public boolean isMaster();
    public String getEnvinroments();
    public void callback(Event request, Object response);
    public Multimap<Class<? extends Event>, EventHandler> getEventHandlers();
    public void start();
    public void stop();
    public void reload();
}
