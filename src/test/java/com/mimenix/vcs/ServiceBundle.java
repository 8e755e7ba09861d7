/*
 * Adds console commands that exercise the engine's services and monitoring, each answered with a
 * one-line string. onCommand looks a service up by name through service(), casts it and acts on
 * it. It answers with a specific result, with "done <cmd>", or with "failed <exception>" when
 * anything throws; unknown commands go to the base class. Timer events reach onTimerEvent and are
 * counted per trigger name in ticks, which the ticks command prints. stackalert uses the
 * alarmStack field that alarmstack creates, so alarmstack must run first.
 */
package com.mimenix.vcs;

import com.mimenix.vcs.engine.AbstractService;
import com.mimenix.vcs.service.alert.AlertService;
import com.mimenix.vcs.service.cache.CacheService;
import com.mimenix.vcs.service.config.ConfigService;
import com.mimenix.vcs.service.database.DBPool;
import com.mimenix.vcs.service.database.pool.ConnectionPool;
import com.mimenix.vcs.service.database.pool.DbConnection;
import com.mimenix.vcs.service.restful.RestfulService;
import com.mimenix.vcs.service.timer.TimerEvent;
import com.mimenix.vcs.service.timer.TimerService;
import com.mimenix.vms.agent.jmx.Alarm;
import com.mimenix.vms.agent.jmx.AlarmStack;
import com.mimenix.vms.agent.jmx.AlertDataObject;
import com.mimenix.vms.agent.jmx.AlertNotification;
import com.mimenix.vms.agent.jmx.StatisticSourceImpl;
import com.sun.jersey.api.client.WebResource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.TreeMap;

import javax.management.Notification;

import org.javasimon.SimonManager;

/**
 * A test bundle that calls the services and the monitoring, as a bundle does, from its console commands.
 */
public class ServiceBundle extends TestBundle {
	/**
	 * Counts per trigger name. The TreeMap prints names in sorted order, e.g. {fast=3, tick=5},
	 * the form ServicesIT reads back with a regex.
	 */
	TreeMap<String, Integer> ticks = new TreeMap<String, Integer>();
	AlarmStack alarmStack;

	/**
	 * merge starts a new name at 1 and adds 1 for each later event; synchronized so concurrent
	 * events don't lose counts in the TreeMap.
	 */
	public synchronized void onTimerEvent(TimerEvent event) {
		ticks.merge(event.getName(), 1, Integer::sum);
	}

	/**
	 * Callers cast the result to the concrete service type, so a wrongly typed service ends in
	 * onCommand's catch as a failed answer.
	 */
	AbstractService service(String name) {
		return getEngine().getServiceManager().getService(name);
	}

	public String onCommand(String cmd, HashMap<String, String> args) {
		try {
			// Schedules a job named fast with a cron expression matching every second; unschedule
			// removes it by that same name.
			if (cmd.equals("schedule")) {
				((TimerService) service("timer")).scheduleJob("fast", "* * * * * ?", "cron", 0, "");
			} else if (cmd.equals("unschedule")) {
				((TimerService) service("timer")).unscheduleJob("fast");
			} else if (cmd.equals("ticks")) {
				return "ticks " + ticks;
			} else if (cmd.equals("rest")) {
				RestfulService restful = (RestfulService) service("restful");
				// Fetches the URI through the restful service's cached client. It then checks that
				// a second request for the same URI returns the same WebResource, reports the vcs
				// cache size, removes that cache and checks it is gone.
				WebResource resource = restful.getCacheWebResource(args.get("uri"));
				CacheService cache = (CacheService) service("cache");
				String bundles = resource.get(String.class).trim();
				// same: compares references, so it is true only when the identical cached object
				// comes back; cached: is read before removeCache below.
				String answer = "rest same:" + (resource == restful.getCacheWebResource(args.get("uri"))) + " cached:"
						+ cache.getCache("vcs").getSize();
				cache.removeCache("vcs");
				return answer + " removed:" + (cache.getCache("vcs") == null) + " " + bundles;
			} else if (cmd.equals("config")) {
				// Answers with the greeting property of the config returned for "settings" and
				// "hello"; ServicesIT expects hello.
				return "config " + ((ConfigService) service("config")).getConfig("settings", "hello").getProperty("greeting");
			} else if (cmd.equals("alert")) {
				((AlertService) service("alert")).alert("billing", "node1", "disk full", 7);
			} else if (cmd.equals("db")) {
				// With maxConnections 2, first and second take both connections. The statement
				// that second caches before clearCachedStatements differs from the one it gets
				// afterwards, so cleared is true.
				ConnectionPool pool = ((DBPool) service("dbpool")).getConnectionPool();
				DbConnection first = pool.getConnection();
				DbConnection second = pool.getConnection();
				PreparedStatement cached = second.getPreparedStatement("SELECT text FROM note");
				pool.clearCachedStatements();
				boolean cleared = cached != second.getPreparedStatement("SELECT text FROM note");
				PreparedStatement insert = first.getPreparedStatement("INSERT INTO note(text) VALUES (?)");
				insert.setString(1, args.get("text"));
				insert.executeUpdate();
				first.getConnection().commit();
				// Both connections are out, so this waits up to 300 and yields null, shown as
				// exhausted:null.
				DbConnection none = pool.getConnection(300);
				pool.freeConnection(first);
				// first is the only free connection, so again == first and reused is true.
				DbConnection again = pool.getConnection(300);
				ResultSet rs = again.getPreparedStatement("SELECT text FROM note").executeQuery();
				rs.next();
				String text = rs.getString(1);
				pool.freeConnection(again);
				pool.freeConnection(second);
				return "db " + text + " exhausted:" + none + " reused:" + (again == first) + " cleared:" + cleared;
			} else if (cmd.equals("simon")) {
				SimonManager.getStopwatch("vcs." + getName()).start().stop();
			} else if (cmd.equals("alarm")) {
				Alarm alarm = getEngine().getJMXAgent().getAlarmMBean();
				Notification notification = new AlertNotification(alarm, "alert", 1);
				notification.setUserData(new AlertDataObject("engine", getName(), "raised", AlertNotification.WARNING));
				alarm.sendNotification(notification);
			} else if (cmd.equals("alarmstack")) {
				// parseInt throws on a missing or non-numeric port, which is answered as failed.
				alarmStack = new AlarmStack(args.get("ip"), Integer.parseInt(args.get("port")));
				alarmStack.start();
			} else if (cmd.equals("stackalert")) {
				// If alarmstack has not run, alarmStack is null and the answer is failed.
				alarmStack.sendAlert("billing", "charging", "database down", AlertNotification.CRITICAL);
				alarmStack.addStatisticSource(new StatisticSourceImpl(), 0, 60000);
			} else {
				return super.onCommand(cmd, args);
			}
			// Commands without a specific result answer done plus their name.
			return "done " + cmd;
		} catch (Exception e) {
			return "failed " + e;
		}
	}
}
