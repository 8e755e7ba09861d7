/*
 * Hands out a fixed set of objects to callers. A semaphore counts how many objects are free, and a
 * queue holds the objects themselves. Permits start at the collection's size. get waits for a
 * permit, or times out, before it polls the queue, and release puts an object back before it
 * returns its permit.
 */
package com.mimenix.vcs.service.database.pool;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A simple, fixed size pool implementation.
 */
public class Pool<T>
{
    private final BlockingQueue<T> objects;

    private final Semaphore permits;

    public Pool(Collection<? extends T> values)
    {
        this.permits = new Semaphore(values.size());

        this.objects = new ArrayBlockingQueue<T>(values.size(), false, values);
    }

    public T get()
    {
        this.permits.acquireUninterruptibly();

        return objects.poll();
    }

    public T get(int timeout)
    {
        try
        {
            // without a permit in time, nothing is taken
            return this.permits.tryAcquire(timeout, TimeUnit.MILLISECONDS) ? objects.poll() : null;
        }
        catch (InterruptedException e)
        {
            return null;
        }
    }

    public void release(T o)
    {
        // The object goes back into the queue before the permit is released, so a get woken by
        // that permit finds an object to poll.
        objects.add(o);
        this.permits.release();
    }

    public int getAvailablePermits()
    {
        return this.permits.availablePermits();
    }
}
