package com.mimenix.vcs.service.database.pool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pool of Reusable objects that subclasses create, check and destroy. A FREE valid object is
 * handed out first; then new ones are created up to max; then checkOut waits for a checkIn. A FREE
 * object unused for longer than expire ms is destroyed, while more than min objects remain.
 */
public abstract class ObjectPool {
	String name;
	int min;
	int max;
	long expire;

	/**
	 * Every object of the pool, with the time it was created or last checked in.
	 */
	private final Map<Reusable, Long> objects = new HashMap<Reusable, Long>();

	public ObjectPool(String name, int min, int max, long expire) {
		this.name = name;
		this.min = min;
		this.max = max;
		this.expire = expire;
	}

	protected abstract Reusable create() throws Exception;

	protected abstract boolean isValid(Reusable obj);

	protected abstract void destroy(Reusable obj);

	/**
	 * Waits as long as it takes for an object.
	 */
	public Reusable checkOut() throws Exception {
		return checkOut(0);
	}

	/**
	 * Returns null when no object frees up within time ms; a time of 0 waits without limit.
	 */
	public synchronized Reusable checkOut(int time) throws Exception {
		long end = System.currentTimeMillis() + time;
		while (true) {
			long now = System.currentTimeMillis();
			Iterator<Map.Entry<Reusable, Long>> it = objects.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Reusable, Long> entry = it.next();
				Reusable obj = entry.getKey();
				if (obj.getStatus() != Reusable.FREE) {
					continue;
				}
				if (!isValid(obj) || (now - entry.getValue() > expire && objects.size() > min)) {
					it.remove();
					destroy(obj);
				} else {
					obj.setStatus(Reusable.BUSY);
					return obj;
				}
			}
			if (objects.size() < max) {
				Reusable obj = create();
				obj.setStatus(Reusable.BUSY);
				objects.put(obj, now);
				return obj;
			}
			if (time > 0 && now >= end) {
				return null;
			}
			wait(time > 0 ? end - now : 0);
		}
	}

	public synchronized void checkIn(Reusable obj) {
		if (objects.containsKey(obj)) {
			obj.setStatus(Reusable.FREE);
			objects.put(obj, System.currentTimeMillis());
			notifyAll();
		}
	}
}
