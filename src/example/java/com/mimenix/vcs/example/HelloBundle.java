package com.mimenix.vcs.example;

import com.mimenix.vcs.engine.AbstractBundle;
import com.mimenix.vcs.service.timer.TimerEvent;

import java.util.HashMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Example bundle: answers every console command with its name and arguments, and logs the timer
 * events that config/eventrouter.xml routes to it.
 */
public class HelloBundle extends AbstractBundle {
	static Logger logger = Logger.getLogger(HelloBundle.class);

	public HelloBundle() {
		// shutdown stops the bundles of type SERVICE, then those of type ADAPTOR
		setType(BUNDLE_TYPE.SERVICE);
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	@Override
	public boolean reload() {
		return true;
	}

	@Override
	public void register() {
	}

	@Override
	public String onCommand(String cmd, HashMap<String, String> args) {
		return "hello " + cmd + (args == null ? "" : " " + new TreeMap<String, String>(args));
	}

	public void onTimerEvent(TimerEvent event) {
		logger.info("Timer:" + event.getName());
	}
}
