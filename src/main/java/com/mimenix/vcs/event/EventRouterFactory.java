/*
 * Creates a DynamicRouter from a class name through reflection, using its public constructor that
 * takes an AppEngine. Any failure, such as an unknown class, no matching constructor, or a class
 * that is not a DynamicRouter, is logged and null is returned.
 */
package com.mimenix.vcs.event;

import com.mimenix.vcs.engine.AppEngine;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public class EventRouterFactory {
	static transient Logger logger = Logger.getLogger(EventRouterFactory.class);
	public static DynamicRouter getEvenRouter(String className,
			AppEngine serviceEngine) {

		try {
			Class clazz = Class.forName(className);
			if (clazz == null) {
				logger.error("Class is null: " + className);
			} else {
				logger.info("Clazz is not null");
			}
			Constructor c = clazz.getConstructor(AppEngine.class);
			Object[] _arg = new Object[] { serviceEngine };
			if (c != null) {
				logger.info("Constructor != null");
				return (DynamicRouter) c.newInstance(_arg);
			} else {
				logger.error("Constructor is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		return null;
	}
}
