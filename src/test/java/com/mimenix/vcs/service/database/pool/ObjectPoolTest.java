/*
 * Tests ObjectPool through Items, a subclass whose create and destroy calls are recorded in lists
 * and whose isValid reads a flag the test can flip. Item is a minimal Reusable whose status the
 * pool sets. The tests check checkOut's order: a free object first, else a new one up to max, else
 * a wait that returns null on timeout. They also check that expired free objects are destroyed
 * only down to min, invalid ones always, and that checkIn wakes a waiting checkOut.
 */
package com.mimenix.vcs.service.database.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class ObjectPoolTest {

	static class Item implements Reusable {
		int status = FREE;
		boolean valid = true;

		public void recycle() {
		}

		public boolean isDirty() {
			return false;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}

	static class Items extends ObjectPool {
		List<Reusable> created = new ArrayList<Reusable>();
		List<Reusable> destroyed = new ArrayList<Reusable>();

		Items(int min, int max, long expire) {
			super("items", min, max, expire);
		}

		protected Reusable create() {
			Item item = new Item();
			created.add(item);
			return item;
		}

		protected boolean isValid(Reusable obj) {
			return ((Item) obj).valid;
		}

		protected void destroy(Reusable obj) {
			destroyed.add(obj);
		}
	}

	@Test
	public void handsOutFreeObjectsFirstThenCreatesUpToMaxThenTimesOut() throws Exception {
		// min 0 creates nothing up front; max 2 allows a and b, so the third checkOut(100) times
		// out with null.
		Items pool = new Items(0, 2, 60000);
		assertTrue(pool.created.isEmpty());
		Reusable a = pool.checkOut();
		Reusable b = pool.checkOut(100);
		assertEquals(Reusable.BUSY, a.getStatus());
		assertNull(pool.checkOut(100));
		pool.checkIn(a);
		assertEquals(Reusable.FREE, a.getStatus());
		assertSame(a, pool.checkOut(100));
		assertEquals(2, pool.created.size());
		assertNotSame(a, b);
	}

	@Test
	public void expiredObjectsGoWhileAboveMinAndInvalidOnesAlways() throws Exception {
		// With an expiry of 50 and a 100 sleep, both free items have expired, but min 1 keeps one,
		// so checkOut reuses it and creates no third item.
		Items pool = new Items(1, 3, 50);
		Reusable a = pool.checkOut();
		Reusable b = pool.checkOut();
		pool.checkIn(a);
		pool.checkIn(b);
		Thread.sleep(100);
		Reusable kept = pool.checkOut();
		assertEquals(1, pool.destroyed.size());
		assertEquals(2, pool.created.size());

		((Item) kept).valid = false;
		// kept is now invalid, so the next checkOut destroys it despite min and creates fresh as
		// the third item.
		pool.checkIn(kept);
		Reusable fresh = pool.checkOut();
		assertSame(kept, pool.destroyed.get(1));
		assertSame(fresh, pool.created.get(2));
	}

	@Test
	public void checkInWakesAWaitingCheckOut() throws Exception {
		final Items pool = new Items(0, 1, 60000);
		Reusable a = pool.checkOut();
		CompletableFuture<Reusable> waiting = CompletableFuture.supplyAsync(() -> {
			try {
				return pool.checkOut(5000);
			} catch (Exception e) {
				return null;
			}
		});
		// The sleep gives the async checkOut time to start waiting before checkIn hands a over.
		Thread.sleep(200);
		pool.checkIn(a);
		assertSame(a, waiting.get());
	}
}
