package com.mimenix.vcs.example;

import com.mimenix.vcs.service.restful.RestfulStack;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Example REST resource, served by the restful service (config/restful.xml): GET /hello lists the
 * bundles of the engine.
 */
@Path("hello")
public class HelloResource {

	@GET
	@Produces("text/plain")
	public String bundles() {
		return RestfulStack.getAppEngine().runCommand("getBundles", null);
	}
}
