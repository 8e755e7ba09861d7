package com.mimenix.vcs.cache;

/**
 * Takes no argument, so a listener learns only that something changed, not what changed.
 */
public interface CacheListener {
	public void changed();
}
