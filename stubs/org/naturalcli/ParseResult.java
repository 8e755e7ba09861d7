// Stand-in for Natural CLI (org.naturalcli), which no registry here serves: only what the console calls.
package org.naturalcli;

import java.util.List;

/**
 * The parameter values a command line gave, in the order of the syntax.
 */
public class ParseResult {

	private final List<String> values;

	ParseResult(List<String> values) {
		this.values = values;
	}

	public Object getParameterValue(int index) {
		return values.get(index);
	}

	public int getParameterCount() {
		return values.size();
	}
}
