/*
 * Implements the DynamicRouter contract for events with every operation inert: registration and
 * unregistration keep nothing, each dispatch overload returns without calling a handler, and the
 * lifecycle calls do nothing. Callers that need a result get null from the timed dispatches,
 * getEventHandlers and getEnvinroments, and false from isMaster.
 */
package com.mimenix.vcs.event.asyncpriority;

import com.google.common.collect.Multimap;
import com.mimenix.vcs.event.Callback;
import com.mimenix.vcs.event.DynamicRouter;
import com.mimenix.vcs.event.Event;
import com.mimenix.vcs.event.EventHandler;

import java.util.concurrent.TimeUnit;

public class AsyncEventPriorityDispatcher implements DynamicRouter<Event> {

    /**
     * No handler map is kept, so a handler passed here is never reached by any dispatch.
     */
    @Override
    public void registerChannel(Class<? extends Event> eventType, EventHandler<? extends Event> handler) {
    }

    @Override
    public void unRegisterChannel(Class<? extends Event> eventType, EventHandler<? extends Event> handler) {
    }

    @Override
    public void dispatch(Event event) throws Exception {
    }

    @Override
    public void dispatch(Event event, Callback callback) throws Exception {
    }

    /**
     * Returns null at once without waiting on the timeout, so the caller gets no response value
     * from any handler.
     */
    @Override
    public Object dispatch(Event event, int timeout, TimeUnit timeUnit) throws Exception {
        return null;
    }

    @Override
    public void callback(Event event, Object resp) {
    }

    @Override
    public Multimap<Class<? extends Event>, EventHandler> getEventHandlers() {
        return null;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reload() {
    } 

    @Override
    public void dispatch(Event event, Boolean hasConfirm) throws Exception {
    }

    @Override
    public void dispatch(Event t, Callback callback, Boolean hasConfirm) throws Exception {
    }

    @Override
    public Object dispatch(Event t, int time, TimeUnit tu, Boolean hasConfirm) throws Exception {
        return null;
    }

    @Override
    public boolean isMaster() {
        return false;
    }

    @Override
    public String getEnvinroments() {
        return null;
    }

}
