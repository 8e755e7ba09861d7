/*
 * Holds the running RestfulService in a static field so other code can reach its AppEngine;
 * getAppEngine throws NullPointerException until start sets it.
 */
package com.mimenix.vcs.service.restful;

import com.mimenix.vcs.engine.AppEngine;

public class RestfulStack {
	
	public static RestfulService restfulService;

	public static void setRestfulService(RestfulService restfulService) {
		RestfulStack.restfulService = restfulService;
	}

	public static AppEngine getAppEngine()
	{
		return restfulService.getAppEngine();
	}
	
	
}
