package com.mimenix.vcs.event.async;

import com.mimenix.vcs.event.Callback;

import java.util.concurrent.Semaphore;

/**
 * Completes a timed peer dispatch: process stores the response under the sequence id and then
 * releases the semaphore the caller waits on, so the caller finds the response when it wakes.
 */
public class SyncPeerCallback implements Callback {
	Semaphore lock;
	AsyncEventDispatcher router;
	Long sq;
	public SyncPeerCallback(Semaphore lock, AsyncEventDispatcher router, Long sq){
		this.lock = lock;
		this.router = router;
		this.sq = sq;
	}
	@Override
	public void process(Object response) {
		router.addResponse(sq, response);
		lock.release();
	}
}
