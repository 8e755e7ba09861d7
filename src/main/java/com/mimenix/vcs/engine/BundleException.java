/*
 * Checked exception for bundle failures, with an optional message passed to Exception.
 */
package com.mimenix.vcs.engine;

public class BundleException extends Exception {

	private static final long serialVersionUID = -4389334741217673606L;

	public BundleException() {
		super();
	}

	public BundleException(String message) {
		super(message);
	}

}
