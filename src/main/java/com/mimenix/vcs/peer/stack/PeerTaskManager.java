/*
 * Tracks pending peer tasks and their callbacks in two concurrent maps keyed by the same long id
 * taken from a ClusterID. add fills both maps, remove clears both for a message header's id, and a
 * timer launched by start expires old entries. left takes each task addressed to a departed member
 * out of both maps and passes its event to the stack's dispatchPool, together with the callback
 * when one was registered.
 */
package com.mimenix.vcs.peer.stack;

import com.mimenix.vcs.event.Callback;
import com.mimenix.vcs.event.Event;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jgroups.Address;

public class PeerTaskManager {

  static transient Logger logger = Logger.getLogger(PeerTaskManager.class);

  Map<Long, Entry> tasks = new ConcurrentHashMap<Long, Entry>();
  /**
   * ConcurrentHashMap rejects null values, so add needs a non-null callback.
   */
  Map<Long, Callback> callbacks = new ConcurrentHashMap<Long, Callback>();

  PeerStack stack;

  /**
   * Counts only entries dropped by the timer; remove and left do not add to it.
   */
  AtomicLong removeCount;

  public PeerTaskManager(PeerStack stack) {
    this.stack = stack;
    this.removeCount = new AtomicLong(0);
  }

  Timer timer;

  public void start() {
    timer = new Timer();
    // The first run is immediate, then one runs every 60 s, so an entry lives between 60 and
    // almost 120 s: created 5 s after a run, it is 55 s old at the next run and kept, then 115 s
    // old and removed.
    timer.schedule(new TimerTask() {

      @Override
      public void run() {
        Date current = new Date();
        for (Long key : tasks.keySet()) {
          Entry entry = tasks.get(key);
          // Null when another thread removed the key after it was seen in keySet.
          if (entry != null) {
            // timeout 60 sec
            if (Math.abs(current.getTime() - entry.getCreatedTime().getTime()) >= 60000) {
              removeCount.getAndIncrement();
              tasks.remove(key);
              callbacks.remove(key);
            }
          }
        }
      }
    }, 0, 60000);
  }

  public void remove(MsgHeader header) {
    tasks.remove(header.getID().getId());
    callbacks.remove(header.getID().getId());
  }

  public void left(Address addr) {
    if (logger.isDebugEnabled())
      logger.debug("REMOVE TASK & CALLBACKS");

    for (Long id : tasks.keySet()) {
      Entry entry = tasks.get(id);

      if (entry != null && entry.getDestAddr().equals(addr)) {
        if (logger.isDebugEnabled())
          logger.debug("EVENT REMOVE:" + id + ", ADDR:" + addr);

        tasks.remove(id);
        Callback callback = callbacks.remove(id);

        if (callback != null) {
          stack.dispatchPool(entry.getEvent(), callback);
        } else {
          stack.dispatchPool(entry.getEvent());
        }
      }
    }
  }

  public String getEnvinroments() {
    String value = "peer task size:" + tasks.size() + "\n";
    value += "peer callback size:" + callbacks.size() + "\n";
    value += " remove count:" + removeCount.get();
    return value;
  }

  public void add(ClusterID id, Address addr, Event event, Callback callback) {
    tasks.put(id.getId(), new Entry(event, addr, id.getId()));
    callbacks.put(id.getId(), callback);
  }

  public Callback getCallback(Long id) {
    return callbacks.get(id);
  }

}
