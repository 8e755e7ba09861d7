/*
 * Pairs an event handler with an integer priority so that handlers can be sorted by that priority.
 */
package com.mimenix.vcs.event.asyncpriority;

import com.mimenix.vcs.event.EventHandler;

public class WrapHandler implements Comparable{
    private int priority;
    private EventHandler handler;

    public WrapHandler(EventHandler handler,  int priority) {
        this.handler = handler;
        this.priority = priority;
    }

    public int getPriority(){
        return this.priority;
    }

    public EventHandler getEventHandler(){
        return this.handler;
    }

    /**
     * Orders by ascending priority: priority 2 against 5 gives 2 - 5 = -3, so the 2 sorts first;
     * an argument of any other type throws ClassCastException.
     */
    public int compareTo(Object obj){
        if(!(obj instanceof WrapHandler)){
            throw new ClassCastException("A Event Handler object expected.");
        }

        int prio = ((WrapHandler) obj).getPriority();
        return this.priority - prio;
    }
}
