// Stand-in for Natural CLI (org.naturalcli), which no registry here serves: only what the console calls.
package org.naturalcli;

import java.util.List;
import java.util.Set;

/**
 * Runs the first of its commands whose syntax matches the words of a line.
 */
public class NaturalCLI {

	private final Set<Command> commands;

	public NaturalCLI(Set<Command> commands) {
		this.commands = commands;
	}

	public void execute(String[] words) throws InvalidSyntaxException {
		for (Command command : commands) {
			List<String> values = command.parse(words);
			if (values != null) {
				command.execute(values);
				return;
			}
		}
		throw new InvalidSyntaxException("No command matches: " + String.join(" ", words));
	}
}
