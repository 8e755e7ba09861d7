package com.mimenix.vcs.engine;

/**
 * getType returns a class that itself implements EventResponse.
 */
public interface EventResponse
{
	/**
	 * 
	 * Get response type
	 * 
	 * @return Response type
	 */
	public Class<? extends EventResponse> getType();

}
