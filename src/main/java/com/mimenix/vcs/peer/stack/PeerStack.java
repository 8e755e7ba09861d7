/*
 * Joins a JGroups group and routes engine events to peers. Each received message goes to a thread
 * pool, which dispatches on the header type. dispatch picks a random peer that announced the event
 * and sends it EXECUTE. For sync calls, the callback is registered with the task manager and later
 * completed by a RESULT carrying the same ClusterID. Every view change resets master election and
 * rebroadcasts this peer's priority (NOTIFY) and active events (INFO). start must run before any
 * sending, because the channel is created there.
 */
package com.mimenix.vcs.peer.stack;

import com.mimenix.vcs.common.ResourceManager;
import com.mimenix.vcs.engine.AppEngine;
import com.mimenix.vcs.engine.EngineThreadFactory;
import com.mimenix.vcs.event.Callback;
import com.mimenix.vcs.event.Event;
import com.mimenix.vcs.peer.event.MasterEvent;
import com.mimenix.vcs.peer.event.SlaveEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.jgroups.conf.ClassConfigurator;
import org.jgroups.util.Streamable;
import org.jgroups.util.Util;

public class PeerStack extends ReceiverAdapter implements PeerStackInterface {
	static transient Logger logger = Logger.getLogger(PeerStack.class);
	/**
	 * Stays -1 until the first view arrives.
	 */
	private int cluster_size = -1;

	/**
	 * Counts NOTIFY messages received since the last view change; viewAccepted resets it to 0.
	 */
	private int receiveNotifyCount = 0;

	/**
	 * master is the committed role. tempMaster is this view's candidate: it starts true and is
	 * cleared by any lower priority value that arrives.
	 */
	boolean master;
	boolean tempMaster;

	String groupName;
	String protocol;

	int priority;

	private JChannel ch;

	private View view;

	boolean bRelpCache = false;

	AtomicLong executeMsgCount = new AtomicLong(0);
	AtomicLong notHandleMsgCount = new AtomicLong(0);
	AtomicLong resulMsgCount = new AtomicLong(0);

	AppEngine engine;

	ThreadPoolExecutor executor;

	ArrayBlockingQueue<Runnable> blockingQueue;

	PeerEventManager eventManager;

	PeerTaskManager taskManager;

	Random randomGenerator;

	public PeerStack(String groupName, String protocol, int priority,
			AppEngine engine) {
		this.engine = engine;
		master = false;
		tempMaster = false;
		this.groupName = groupName;
		this.priority = priority;
		this.protocol = protocol;

		randomGenerator = new Random();
		if (logger.isDebugEnabled()) {
			logger.debug("CONFIG PRIORITY:" + priority);
		}

		eventManager = new PeerEventManager();
		taskManager = new PeerTaskManager(this);

		// Maps header id 1900 to MsgHeader, so headers under that id can be read back. It runs
		// before start connects the channel.
		ClassConfigurator.add((short) 1900, MsgHeader.class);
		// 20 core threads, 50 max, 10 s keep-alive and a queue of 10000. A ThreadPoolExecutor only
		// adds threads beyond the core 20 once the queue is full.
		this.createPool("peerStack", 20, 50, 10, TimeUnit.SECONDS, 10000);
	}

	public String getEnvinroments() {
		return this.taskManager.getEnvinroments();
	}

	public Channel getChannel() {
		return ch;
	}

	public void createPool(String poolName, int corePoolSize, int maxPoolSize,
			int keepAliveTime, TimeUnit unit, int queueCapacity) {

		blockingQueue = new ArrayBlockingQueue<Runnable>(queueCapacity);
		executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
				keepAliveTime, unit, blockingQueue,
				new EngineThreadFactory(poolName));

		if (logger.isDebugEnabled()) {
			logger.debug("Create pool:" + poolName + " successfully !");
		}
	}

	/**
	 * The config file is the config directory plus the protocol name plus ".xml"; for example,
	 * protocol "udp" gives "udp.xml" in that directory.
	 */
	public boolean start() throws Exception {

		String protocolCfg = ResourceManager.getConfigPath() + this.protocol
				+ ".xml";

		if (logger.isDebugEnabled()) {
			logger.debug("PROTOCOL FILE:" + protocolCfg);
		}

		ch = new JChannel(protocolCfg);
		// The receiver is set before connect so that the first view, and messages right after
		// joining, reach this object.
		ch.setReceiver(this);
		ch.connect(groupName);

		this.taskManager.start();

		return true;
	}

	public boolean stop() {
		ch.close();
		return true;
	}

	/**
	 * Fire-and-forget: the header is ASYNC and no task is registered, so no reply is expected. If
	 * no peer announced the event, it is only logged.
	 */
	public void dispatch(Event e) {
		// Find the handlers of the event
		logger.debug("Dispatch Peer Event");

		Collection<Address> addrs = eventManager.getAddress(e.getClass()
				.getName());
		if (addrs.size() == 0) {
			logger.debug("Can't find handler:" + e.getClass().getName());
		}
		// There is at least 1 handler -> dispatch the event
		else {
			// For example, with 3 handlers nextInt(3) returns 0 to 2, which indexes an array copy
			// of the set.
			int i = randomGenerator.nextInt(addrs.size());
			logger.debug("Address Size:" + addrs.size());
			logger.debug("Random value:" + i);
			Address addr = (Address) addrs.toArray()[i];
			if (addr == null) {
				logger.error("********** DEST ADDR IS NULL *********");
			} else {
				logger.debug("********** DEST ADDR IS NOT NULL:" + addr
						+ " *********");
				// The id is built from this node's address, so any reply can be routed back here.
				ClusterID id = ClusterID.create(ch.getAddress());
				logger.debug("Create Cluster ID:" + id.getId());
				try {
					byte[] buf = Util.streamableToByteBuffer((Streamable) e);
					Message msg = new Message(addr, null, buf);
					String event = e.getClass().getName();
					msg.putHeader((short) 1900, new MsgHeader(
							MsgHeader.EXECUTE, Event.ASYNC, id, event,
							addr));
					ch.send(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex);
				}
			}
		}
	}

	/**
	 * Runs dispatch on the pool instead of the caller's thread. A rejected submit is caught and
	 * logged.
	 */
	public void dispatchPool(Event e, Callback cb) {
		try {
			executor.submit(this.getCallableDistpatch(e, cb));
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
		}
	}

	public void dispatchPool(Event e) {
		try {
			executor.submit(this.getCallableDistpatch(e));
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
		}
	}

	/**
	 * If no peer handles the event, nothing is sent and cb is never called.
	 */
	public void dispatch(Event e, Callback cb) {

		if (logger.isDebugEnabled()) {
			logger.debug("Dispatch Peer Event");
			logger.debug("Distpach");
		}

		Collection<Address> addrs = eventManager.getAddress(e.getClass()
				.getName());
		if (addrs.size() == 0) {
			logger.debug("Can't find handler");
		}
		// There is at least 1 handler -> dispatch the event
		else {
			logger.debug("Found handler");
			int i = randomGenerator.nextInt(addrs.size());
			logger.debug("Random value:" + i);
			Address addr = (Address) addrs.toArray()[i];
			ClusterID id = ClusterID.create(ch.getAddress());
			if (addr == null) {
				logger.error("********** DEST ADDR IS NULL *********");
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("********** DEST ADDR IS NOT NULL:" + addr
							+ " *********");
					logger.debug("Create Cluster ID:" + id.getId());
				}

				MsgHeader header = new MsgHeader(MsgHeader.EXECUTE, Event.SYNC, id,
						e.getClass().getName(), addr);
				try {
					byte[] buf = Util.streamableToByteBuffer((Streamable) e);
					Message msg = new Message(addr, null, buf);
					logger.debug("PEER CLAZZ NAME:" + header.getEvent());
					msg.putHeader((short) 1900, header);
					// registered before sending, so that a result coming back at once finds its callback
					taskManager.add(id, addr, e, cb);
					ch.send(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.getStackTrace());
					// nothing went out: the task is dropped and its caller gets a null result now
					taskManager.remove(header);
					if (cb != null) {
						cb.process(null);
					}
				}
			}
		}
	}

	private Callable<Integer> getCallableDistpatch(final Event e,
			final Callback cb) {
		return new Callable<Integer>() {
			public Integer call() {
				PeerStack.this.dispatch(e, cb);
				return 0;
			}
		};
	}

	private Callable<Integer> getCallableDistpatch(final Event e) {
		return new Callable<Integer>() {
			public Integer call() {
				PeerStack.this.dispatch(e);
				return 0;
			}
		};
	}

	// synchronized: the new view resets the notify count that handleNotifyMessage adds to
	public synchronized void viewAccepted(View new_view) {
		// On the first view the old view is null, so left_mbrs may be null; the check covers that.
		if (logger.isDebugEnabled()) {
			logger.debug("__________________ viewAccepted __________________________");
		}
		logger.debug("viewAccepted: Active Events:"
				+ engine.getActiveEvents());
		List<Address> left_mbrs = Util.leftMembers(view, new_view);
		view = new_view;
		cluster_size = view.size();
		logger.debug("cluster_size: " + cluster_size);
		// The count and the candidate flag are reset before this peer's own NOTIFY goes out.
		receiveNotifyCount = 0;
		tempMaster = true;

		if (left_mbrs != null && !left_mbrs.isEmpty()) {
			Iterator<Address> it = left_mbrs.iterator();
			while (it.hasNext()) {
				Address address = it.next();
				handleLeftMember(address);
			}

		}
		ClusterID id = ClusterID.create(ch.getAddress());
		try {
			// A null destination sends to the whole group. The priority travels as a String
			// payload, which handleNotifyMessage parses back to an int.
			Message msg = new Message(null, null, String.valueOf(priority));
			logger.debug("Put Header");
			msg.putHeader((short) 1900, new MsgHeader(
					MsgHeader.NOTIFY, 0, id, "NoName", null));
			logger.debug("SEND MESSAGE:" + msg);
			ch.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		this.sendEventInfo(id);
	}

	public void sendEventInfo() {
		this.sendEventInfo(ClusterID.create(this.ch.getAddress()));
	}

	/**
	 * Drops the left peer's announced events so that dispatch no longer picks it, and lets the
	 * task manager handle tasks still waiting on that peer.
	 */
	private void handleLeftMember(Address address) {
		if (logger.isDebugEnabled()) {
			logger.debug("Handler Left:" + address);
		}

		this.eventManager.remove(address);
		// Check pending task
		this.taskManager.left(address);
	}

	/**
	 * Sent to the whole group with the REPLICATE type and sync type 1. The message loop's switch
	 * has no case for this type.
	 */
	public void sendReplicatingEntity(ReplicatingEntity info) {
		try {
			ClusterID id = ClusterID.create(ch.getAddress());
			logger.debug("OPERATION:" + info.getOperation());
			byte[] buf = Util.streamableToByteBuffer(info);
			Message msg = new Message(null, null, buf);
			msg.putHeader((short) 1900, new MsgHeader(
					MsgHeader.REPLICATE, 1, id, info
							.getClass().getName(), null));
			if (logger.isDebugEnabled()) {
				logger.debug("SEND MESSAGE:" + msg);
			}
			ch.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getStackTrace());
		}
	}

	/**
	 * The receivers replace all entries they hold for this sender with this list; an empty list
	 * clears them.
	 */
	public void sendEventInfo(ClusterID id) {
		logger.debug("Send Event Info");
		EventInfo myInfo = new EventInfo();
		ArrayList events = engine.getActiveEvents();
		if (events.size() > 0) {
			for (int i = 0; i < events.size(); i++) {
				logger.debug("Active event:" + (String) events.get(i));
				myInfo.addEvent((String) events.get(i));
			}
		} else {
			logger.debug("Active Event is null");
		}

		try {
			byte[] buf = Util.streamableToByteBuffer(myInfo);
			Message msg = new Message(null, null, buf);
			msg.putHeader((short) 1900, new MsgHeader(
					MsgHeader.INFO, 0, id, myInfo.getClass()
							.getName(), null));
			if (logger.isDebugEnabled()) {
				logger.debug("SEND MESSAGE:" + msg);
			}
			ch.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getStackTrace());
		}
	}

	/**
	 * Runs on a pool thread, so messages can be handled out of arrival order and at the same time.
	 * Exceptions are logged here and never reach the channel.
	 */
	private Callable<Integer> getCallableHanleMsg(final Message msg) {

		return new Callable<Integer>() {
			public Integer call() {

				try {
					// Try to get a header of the msg
					MsgHeader header = (MsgHeader) msg
							.getHeader((short) 1900);
					if (logger.isDebugEnabled()) {
						logger.debug("-- received message " + msg + ", header is "
								+ header);
					}
					if (header != null) {
						logger.debug("MSG ID:" + header.getID().getId());
						switch (header.getMessageType()) {
						case MsgHeader.EXECUTE:
							// received a request for execution
							handleExecuteMessage(header, msg);
							break;
						case MsgHeader.RESULT:
							handleResultMessage(header, msg);
							break;
						case MsgHeader.REMOVE:
							handleRemoveMessage(header, msg);
							break;
						case MsgHeader.NOTIFY:
							handleNotifyMessage(header, msg);
							break;
						case MsgHeader.INFO:
							handleInfoMessage(header, msg);
							break;
						default:
							break;
						}
					} else {
						logger.warn("Unknown Message");
					}
				} catch (Exception e) {
					logger.error(e.getStackTrace());
					e.printStackTrace();
				}

				return 0;
			}
		};
	}

	/**
	 * The destination check skips any EXECUTE whose header names another peer. These are counted
	 * in notHandleMsgCount.
	 */
	public void handleExecuteMessage(MsgHeader header, Message msg) {
		try {
			if (!header.getDestAddress().equals(ch.getAddress())) {
				logger.debug("I'm not handler, my addr is:" + ch.getAddress()
						+ ", destination addr is:" + header.getDestAddress());
				this.notHandleMsgCount.getAndIncrement();
				return;
			}
			// The header's event name is loaded as a class, which must implement Streamable to
			// decode the payload.
			Event e = (Event) Util.streamableFromByteBuffer(Class.forName(header.getEvent()).asSubclass(Streamable.class), msg.getBuffer());
			executeMsgCount.getAndIncrement();
			PeerCallback cb = new PeerCallback(ch, header);
			// Only SYNC requests get a PeerCallback, which sends the result back. ASYNC requests
			// are run with no reply.
			if (header.getSyncType() == Event.SYNC) {
				logger.debug("It is a sync message");
				this.engine.getEventRouter().dispatch(e, cb, false);
			} else {
				logger.debug("It is an async message");
				this.engine.getEventRouter().dispatch(e, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getStackTrace());
		}
	}

	public void handleResultMessage(MsgHeader header, Message msg) {
		// Only the originator, whose address is in the id, handles a RESULT; other peers log it
		// and ignore it.
		if (header.getID().getAddress().equals(ch.getAddress())) {
			resulMsgCount.getAndIncrement();
			try {
				Object result = Util.streamableFromByteBuffer(
						Class.forName(header.getEvent()).asSubclass(Streamable.class), msg.getBuffer());
				// The msg has a result for my
				Callback cb = this.taskManager.getCallback(header.getID()
						.getId());
				// The task is removed before the callback runs, so a duplicate RESULT for the same
				// id finds no callback and only logs a warning.
				this.taskManager.remove(header);

				if (cb != null) {
					logger.debug("CALLBACK IS NOT NULL");
					cb.process(result);
				} else {
					logger.warn("CALLBACK IS NULL");
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Fail to handle the result:" + header.getEvent(), e);
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("This response is not for me!");
			}
		}
	}

	/**
	 * Only headers whose event name is EventInfo's class name update the event map; others are
	 * ignored.
	 */
	public void handleInfoMessage(MsgHeader header, Message msg) {
		if (logger.isDebugEnabled()) {
			logger.debug("INFO MESSAGE");
			logger.debug("HEADER CLAZZ:" + header.getEvent());
		}
		// Add events speciful by the addr
		if (header.getEvent().equals(EventInfo.class.getName())) {
			if (logger.isDebugEnabled()) {
				logger.debug("It is Event Info:"
						+ header.getID().getAddress());
				logger.debug("Remove Events");
			}

			this.eventManager.update(header, msg);
		}
	}

	// synchronized: the pool handles the members' notifies at once, and each counts them
	public synchronized void handleNotifyMessage(MsgHeader header, Message msg) {
		// PRINT A RECEIVED MESSAGE
		receiveNotifyCount++;
		// Example: priorities 1, 2 and 3 in a view of size 3. The peer with 1 never sees a smaller
		// value, so after 3 notifies it commits master. The peers with 2 and 3 see 1 and commit
		// slave. A tie does not clear tempMaster.
		logger.debug("receiveNotifyCount: " + receiveNotifyCount
				+ "; cluster_size: " + cluster_size);

		String msgStr = (String) msg.getObject();
		String text = "[" + msg.getSrc() + "]: " + msgStr;
		if (logger.isDebugEnabled()) {
			logger.debug("MESSAGE:" + text);
		}
		int mPriority = Integer.valueOf(msgStr).intValue();

		if (logger.isDebugEnabled()) {
			logger.debug("Handle Notify Message:" + ", Address:"
					+ msg.getSrc() + ", Priority:" + mPriority);
		}
		if (priority > mPriority) {
			tempMaster = false;
		}
		// A Master or Slave event is fired only when the committed role changes. Notifies past
		// cluster_size do not change it, because master already equals tempMaster.
		if (receiveNotifyCount >= cluster_size && master != tempMaster) {
			master = tempMaster;

			// Bind to the context
			try {
				InitialContext initialContext = new InitialContext();

				// Publishes the current role in JNDI under "engine/master", for code that reads it
				// there.
				initialContext.rebind("engine/master", Boolean
						.valueOf(master));
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.getStackTrace());
			}

			if (master) {
				if (logger.isDebugEnabled()) {
					logger.debug("I'm Master");
				}
				try {
					this.engine.getEventRouter().dispatch(
							new MasterEvent(), false);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e.getStackTrace());
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("I'm Slave");
				}
				try {
					this.engine.getEventRouter().dispatch(new SlaveEvent(),
							false);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e.getStackTrace());
				}
			}
		} else {
			try {
				InitialContext initialContext = new InitialContext();

				initialContext.rebind("engine/master", Boolean.valueOf(master));
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.getStackTrace());
			}
		}
	}

	public boolean isMaster() {
		return master;
	}

	/**
	 * Send failures are logged and not rethrown.
	 */
	public void send(Message msg) {
		try {
			ch.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getStackTrace());
		}
	}

	/**
	 * Drops the pending task that matches the header's id.
	 */
	public void handleRemoveMessage(MsgHeader header, Message msg) {
		if (logger.isDebugEnabled()) {
			logger.debug("REMOVE MESSAGE");
		}
		this.taskManager.remove(header);
	}

	/**
	 * Called by JGroups; handing the message to the pool keeps slow handlers off the channel's
	 * receiving thread.
	 */
	public void receive(Message msg) {
		this.executor.submit(this.getCallableHanleMsg(msg));
	}
}
