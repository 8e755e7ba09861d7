// Stand-in for Natural CLI (org.naturalcli), which no registry here serves: only what the console calls.
package org.naturalcli;

public class InvalidSyntaxException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSyntaxException(String message) {
		super(message);
	}
}
