/*
 * Routes events to handler bundles through one bounded in-memory queue, or hands Streamable events
 * to the peer stack when peers are enabled. Local dispatch stamps each event with an id from a
 * shared counter and queues it. A scanner thread started by start() passes each event to the
 * event_router pool, which submits one task per handler registered for the event's exact class.
 * Handlers answer through callback(), which matches the id either to a blocked caller's semaphore
 * or to a stored Callback. A timer zeroes the per-key counters every second and drops callbacks
 * older than a minute.
 */
package com.mimenix.vcs.event.async;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.mimenix.vcs.common.EngineConfig;
import com.mimenix.vcs.common.EventMappingConfig;
import com.mimenix.vcs.common.VegaThreadFactory;
import com.mimenix.vcs.engine.AbstractBundle;
import com.mimenix.vcs.engine.AppEngine;
import com.mimenix.vcs.event.Callback;
import com.mimenix.vcs.event.DynamicRouter;
import com.mimenix.vcs.event.Event;
import com.mimenix.vcs.event.EventHandler;
import com.mimenix.vcs.event.TimeoutCallback;
import com.mimenix.vcs.peer.stack.PeerCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.jgroups.util.Streamable;

public class AsyncEventDispatcher implements DynamicRouter<Event>{

	static transient Logger logger = Logger
			.getLogger(AsyncEventDispatcher.class);

	/**
	 * Holds at most 100000 events; offerEvent never blocks, so once the queue is full, further
	 * events are dropped with a warning.
	 */
	BlockingQueue<Event> events = new LinkedBlockingQueue<Event>(100000);
	Thread eventThread;
	/**
	 * Shared by every local dispatch path, so each event gets a distinct id, starting at 0, that
	 * keys locks, responses and callbacks.
	 */
	AtomicLong sequence = new AtomicLong(0);
	/**
	 * Counts callback() calls that have a non-null request; it is only read by getEnvinroments.
	 */
	AtomicLong callback_number = new AtomicLong(0);

	Lock queueLock = new ReentrantLock();
	Condition queueCon = queueLock.newCondition();

	/**
	 * As a HashMultimap, it lets one event class have several handlers, and adding the same class
	 * and handler pair twice keeps only one copy.
	 */
	Multimap<Class<? extends Event>, EventHandler> handlers = HashMultimap.create();
	/**
	 * Keyed by sequence id: locks holds the semaphore of a caller blocked in a timed dispatch,
	 * responses holds the value passed to that caller, and callbacks holds the Callback to run for
	 * a callback dispatch.
	 */
	Map<Long,Semaphore> locks;
	Map<Long,Object> responses;
	Map<Long,TimeoutCallback> callbacks;

	AppEngine serviceEngine;
	Timer timer;

	/**
	 * key = classname, value = #Transaction
	 */
	public HashMap<String, Integer> ccuMap = new HashMap<String, Integer>();

	public AsyncEventDispatcher(AppEngine serviceEngine) {
		this.serviceEngine = serviceEngine;
		// dispatching threads, the handlers' callbacks and the timer use these at once
		locks = Collections.synchronizedMap(new HashMap<Long, Semaphore>());
		responses = Collections.synchronizedMap(new HashMap<Long, Object>());
		callbacks= new ConcurrentHashMap<Long, TimeoutCallback>();
	}

	/**
	 * Returns the live multimap, so changes made through it affect routing directly.
	 */
	public Multimap<Class<? extends Event>, EventHandler> getEventHandlers() {
		return handlers;
	}

	/**
	 * SyncPeerCallback calls this before releasing its semaphore, so the waiting peer dispatch
	 * finds the response when it wakes.
	 */
	public void addResponse(Long sequenceId, Object response) {
		responses.put(sequenceId, response);
	}

	/**
	 * Get Handle Event
	 */
	Callable<Integer> getHandleEventCallable(final Event event) {
		return new Callable<Integer>() {
			public Integer call() {
				if (event != null) {
					handleEvent(event);
				}
				return 0;
			}

		};
	}

	public void start() {
		logger.info("Start Event Router");
		EventMappingConfig.loadConfig();
		EventMappingConfig.registerEventMapping(serviceEngine);
		Runnable scanner = new Runnable() {
			public void run() {
				logger.info("************ RUN EVENT SCAN THREAD ***********");
				while (true) {
					try {
						logger.debug("Take Event:" + events.size());
						// take() blocks while the queue is empty; each event goes to the pool, so
						// a slow handler does not hold up the scanner.
						Event event = events.take();
						if (event != null) {
							serviceEngine.getThreadPool("event_router").submit(getHandleEventCallable(event));
						}
					} catch (InterruptedException e) {
						// stop() interrupts this thread to end it
						return;
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(e.getStackTrace());
					}
				}
			}
		};
		eventThread = new VegaThreadFactory("EventRouter").newThread(scanner);
		eventThread.setPriority(Thread.MAX_PRIORITY - 1);
		eventThread.start();
		
		timer = new Timer();
		// Runs at once and then every 1000 ms, so each counter holds the count for the current
		// second: three increaseCCU calls on one key within a second read 3 until the next reset
		// sets the value to 0.
		timer.schedule(new TimerTask(){
			public void run() {
				// increaseCCU and registerChannel add keys under the same lock
				synchronized (AsyncEventDispatcher.this) {
					for(Map.Entry<String, Integer> entry: ccuMap.entrySet()){			
						// resetCCU only replaces the values of keys already present, which is not
						// a structural change, so calling it while iterating entrySet stays valid.
						resetCCU(entry.getKey());
					}
				}
			}
		}, 0, 1000);
		
		// Runs at start and then every 60000 ms. An entry is dropped only if it is at least 60 s
		// old when a sweep runs: one created 10 s after a sweep is 50 s old at the next sweep and
		// is removed at the one after, so an entry can live for almost 120 s.
		timer.schedule(new TimerTask(){
			public void run() {		
				Date now = new Date();
				// Removing from a ConcurrentHashMap while iterating its key set does not throw;
				// callbacks added during the sweep may or may not be seen.
				for(Long key:callbacks.keySet()){
					TimeoutCallback c = callbacks.get(key);
					if(c!=null && Math.abs(now.getTime() - c.getCreatedTime().getTime())>=60000){
						callbacks.remove(key);
						locks.remove(key);
					}
				}
						
			}
		},0, 60000);
	}

	public void stop() {
		// Requires start() to have run, because eventThread and timer are only created there.
		// Clearing the queue first discards the events not yet taken, and timer.cancel stops both
		// timed tasks.
		events.clear();
		logger.info("Stop Event Router");
		eventThread.interrupt();
		timer.cancel();
	}

	public void reload() {
		logger.info("Reload Event Mapping");
		EventMappingConfig.loadConfig();
		EventMappingConfig.registerEventMapping(serviceEngine);
	}

	private Callable<Integer> getCallableEventProcess(final Event event,
			final EventHandler handler) {
		return new Callable<Integer>() {
			public Integer call() {
				if (handler != null) {
					try {
						if (logger.isDebugEnabled())
							logger.debug("getCallableEventProcess");
						// Exceptions from onEvent are logged inside this task; each handler runs
						// as its own task, so one failing handler does not stop the others.
						handler.onEvent(event);
					}catch(Exception e){
						logger.error(e);
						e.printStackTrace();
					}
				} else {
					logger.warn("Can't found handler for event:"
							+ event.getClass());
				}
				return 0;
			}
		};
	}

	private void handleEvent(Event event) {
		if (logger.isDebugEnabled())
			logger.debug("Event Name:" + event.getClass());

		// Handlers are looked up by the event's exact runtime class, so a handler registered for a
		// superclass does not receive subclass events; an empty collection means the event is
		// logged as an error and dropped.
		Collection<EventHandler> _handlers = handlers.get(event.getClass());
		if (_handlers != null && _handlers.size() > 0) {
			if (logger.isDebugEnabled()) {
				logger
						.debug("---> Event Handler is not null:"
								+ event.getClass());
				logger.debug("Handler size:" + _handlers.size());
			}
			for (EventHandler _handler : _handlers) {
				if (logger.isDebugEnabled())
					logger.debug("Event Handler:" + _handler.getClass());
				// Each handler must be an AbstractBundle, because its bundle name selects where
				// serviceEngine.submit runs the task.
				String bundleName = ((AbstractBundle) _handler).getName();
				if (_handler != null) {
					serviceEngine.submit(bundleName, getCallableEventProcess(event,
							_handler));
				}
			}
		} else {
			logger
					.error("Error: There is not any bundle registered to receive this event:"
							+ event.getClass());
		}
	}

	/**
	 * increase CCU for an event based on classname if you want to count for
	 * different purpose in the same event, just use another classname
	 * 
	 * @param key
	 */
	public synchronized void increaseCCU(final String key) {
		// Example: a missing key becomes 1, and 1 becomes 2. Because the method is synchronized
		// with resetCCU, a reset cannot run between the get and the put.
		Integer i = ccuMap.get(key);
		if (i != null) {
			if (logger.isDebugEnabled())
				logger.debug("+++++++++ Event Name:" + key + "- VALUE:" + i);
			i = i + 1;
			ccuMap.put(key, i);
		} else {
			i = new Integer(1);
			ccuMap.put(key, i);
		}
	}

	public synchronized void resetCCU(final String key) {
		// Sets the key to 0, and adds the key if it is absent.
		ccuMap.put(key, new Integer(0));
	}

	@Override
	public void registerChannel(Class<? extends Event> eventType,
			EventHandler<? extends Event> eventHandler) {
		logger.debug("Register Channel:" + eventType);
		handlers.put(eventType, (EventHandler<Event>) eventHandler);
		logger.debug("Active Event Size:" + getEventHandlers().size());
		// Creates this class name's counter at 0, so the per-second reset covers it from now on.
		resetCCU(eventType.getName());
	}

	@Override
	public void unRegisterChannel(Class<? extends Event> eventType,
			EventHandler<? extends Event> eventHandler) {
		logger.debug("Register Channel:" + eventType);
		// Removes only this handler for this class; other handlers for the same class stay
		// registered.
		handlers.remove(eventType, eventHandler);
		logger.debug("Active Event Size:" + getEventHandlers().size());
	}

	/**
	 * Queue an event for local handling without waiting for a response
	 */
	private void dispatchNormalEvent(final Event event) throws Exception {
		if(event==null) throw new NullPointerException("Event is null");
		try {
			// The id is assigned even though nothing waits on it, so ids stay distinct across
			// paths; a later callback() for this id finds no entry and does nothing.
			event.setSequenceID(sequence.getAndIncrement());
			offerEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getStackTrace());
		}
	}

	private void dispatchNormalEvent(final Event event, final Callback callback) throws Exception {
		try {
			// A null event or callback is logged and nothing is queued.
			if(event==null || callback==null) throw new NullPointerException();
			long sequenceId = sequence.getAndIncrement();
			event.setSequenceID(sequenceId);
			// The callback is stored before the event is queued, so a handler that answers at once
			// still finds it; if the queue is full and the event is dropped, the entry stays until
			// the one-minute sweep removes it.
			callbacks.put(sequenceId, new TimeoutCallback(callback));
			offerEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * Distributing an event to all nodes
	 */
	public void dispatch(Event event) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("dispatchPeerEvent");
		// Only Streamable events can go to peers: with peerEnabled they are passed to the peer
		// stack, and this method assigns them no sequence id; in every other case the event is
		// queued locally.
		if (event instanceof Streamable) {
			if (logger.isDebugEnabled())
				logger.debug("Streamable");
			if (EngineConfig.peerEnabled) {
				serviceEngine.getPeerStack().dispatch(event);
			} else {
				dispatchNormalEvent(event);
			}
		} else {
			if (logger.isDebugEnabled())
				logger.debug("Not Streamable");
			dispatchNormalEvent(event);

		}
	}
	
	public void dispatch(Event event, Boolean sync) throws Exception{
		// true takes the peer-capable route in dispatch(Event); false always queues locally, even
		// for a Streamable event with peers enabled.
		if(sync){
			dispatch(event);
		}else{
			dispatchNormalEvent(event);
		}
	}
	
	/**
	 * Distributing an event to all nodes and callback
	 */
	public void dispatch(Event event, Callback callback) throws Exception {
		if (event instanceof Streamable) {
			if (logger.isDebugEnabled())
				logger.debug("Streamable");
			if (EngineConfig.peerEnabled) {
				serviceEngine.getPeerStack().dispatch(event,callback);
			} else {
				dispatchNormalEvent(event, callback);
			}
		} else {
			if (logger.isDebugEnabled())
				logger.debug("Not Streamable");
			dispatchNormalEvent(event, callback);
		}
	}
	
	public void dispatch(Event event, Callback callback, Boolean sync) throws Exception{
		// Same split as dispatch(Event, Boolean), with the callback passed along.
		if(sync){
			dispatch(event, callback);
		}else{
			dispatchNormalEvent(event, callback);
		}
	}

	/**
	 * Dispatch a synchronous event
	 */
	private Object dispatchNormalEvent(final Event event, int timeout,TimeUnit unit) throws Exception {
		Object response;
		if(event==null) throw new NullPointerException();
		long sequenceId = sequence.getAndIncrement();
		event.setSequenceID(sequenceId);
		try {
			// The one-permit semaphore is taken at once, leaving zero permits, so the tryAcquire
			// below blocks until callback() releases it or the timeout passes.
			Semaphore lock = new Semaphore(1);
			lock.acquire();
			// The lock is registered before the event is queued, so a fast handler's callback()
			// finds it; otherwise callback() would find no lock and this caller would wait out the
			// whole timeout.
			locks.put(new Long(sequenceId), lock);
			offerEvent(event);
			// The boolean result is not used: after a timeout the remove below normally finds
			// nothing and null is returned. With a timeout of 5 SECONDS and a handler that answers
			// in 2 s, this returns after about 2 s with the response.
			lock.tryAcquire(timeout, unit);
            response = responses.remove(sequenceId);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getStackTrace());
			return null;
		}finally{
			try{
				// A response that arrives after the lock is removed finds no lock in callback()
				// and is not stored.
				locks.remove(new Long(sequenceId));
				responses.remove(new Long(sequenceId));
			}catch(Exception e){
				e.printStackTrace();
				logger.error(e.getStackTrace());

			}
		}
	}

	public Object dispatch(Event event, int timeout,TimeUnit unit) throws Exception {
		if (event instanceof Streamable) {
			logger.debug("Streamable");
			if (EngineConfig.peerEnabled) {
				Semaphore lock = new Semaphore(1);
				
				Object response;
				lock.acquire();
				
				long sequenceID = sequence.getAndIncrement();
				// On this path the semaphore travels inside a SyncPeerCallback rather than in
				// locks, and sequenceID only keys the response that the callback stores through
				// addResponse.
				Callback callback = new SyncPeerCallback(lock, this,
						new Long(sequenceID));
				serviceEngine.getPeerStack().dispatch(event, callback);
				try {
					lock.tryAcquire(timeout, unit);
					response = responses.remove(sequenceID);
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e.getStackTrace());
					return null;
				}finally{
					locks.remove(sequenceID);
					responses.remove(sequenceID);
				}
			} else {
				return dispatchNormalEvent(event, timeout, unit);
			}
		} else {
			logger.debug("Not Streamable");
			return dispatchNormalEvent(event, timeout,unit);
		}

	}
	
	public Object dispatch(Event event, int timeout, TimeUnit unit,  Boolean sync) throws Exception{
		// Same split as dispatch(Event, Boolean), but the caller blocks for the response.
		if(sync){
			return dispatch(event, timeout, unit);
		}else{
			return dispatchNormalEvent(event, timeout, unit);
		}
	}
	
	@Override
	public boolean isMaster() {
		return serviceEngine.getPeerStack().isMaster();
	}

	public void callback(Event request, Object response) {
		if (request != null) {
				callback_number.getAndIncrement();
				logger.debug("Get lock");
				// The lock is removed rather than read, so only the first response for an id wakes
				// the waiter; a repeated response finds no lock and, with no stored callback, is
				// ignored.
				Semaphore semaphore = locks.remove(request.getSequenceID());
				if (semaphore != null) {
					logger.debug("lock is not null");
					// The response is stored before the release, so the woken caller's
					// responses.remove finds it.
					responses.put(request.getSequenceID(), response);
					semaphore.release();
				} else {
					logger.debug("lock is null");
					// Removing the entry makes the callback run at most once, and it runs on the
					// thread that called callback().
					TimeoutCallback timeoutCallback = callbacks.remove(request.getSequenceID());
					if(timeoutCallback!=null){
						logger.debug("Callback is not null");
						timeoutCallback.getCallback().process(response);
					}else{
						logger.debug("Callback is null");
					}
				}
		} else {
			logger.error("ERROR: Request is null");
		}
	}

	public String getEnvinroments() {	
		// Builds a newline-separated status report of queue sizes, map sizes and counters; peer
		// stack details are added only when peers are enabled.
		String s = "engine task queue:"
				+ serviceEngine.getThreadPoolManager().getQueueByName("engine").size();
		s += "\n" + "event queue size:" + events.size();
		s += "\n" + "locks size:" + locks.size();
		s += "\n" + "callback queue size:" + callbacks.size();
		s += "\n" + "callback call:"+callback_number;
		s += "\n"+"send result size:"+PeerCallback.peer_callback;
		s += "\n"+"receive response size:"+responses.size();
		
		if (EngineConfig.peerEnabled) {
			s += "\n" + serviceEngine.getPeerStack().getEnvinroments();
		}
		return s;
	}
	
	
	private void offerEvent(Event event){
		try{
			// offer returns false at once when the queue already holds 100000 events; the event is
			// then dropped with only a warning, so nothing answers a waiter or stored callback for
			// it.
			if (!events.offer(event)) {
				logger.warn("The Event Router is busy, can't handle:"
						+ events.size());
			} else {
				if (logger.isDebugEnabled())
					logger.debug("Add Event Successfully!, event size:"
							+ events.size());
			}

		}catch(Throwable e){
			throw e;
		}
	}

}
