// Stand-in for Natural CLI (org.naturalcli), which no registry here serves: only what the console calls.
package org.naturalcli;

import java.util.ArrayList;
import java.util.List;

/**
 * A command syntax of space-separated tokens: a literal word, a parameter "<name:type>" that takes
 * one token, or a last "..." that takes every remaining token as one more parameter each.
 */
public class Command {

	private final String[] tokens;
	private final ICommandExecutor executor;

	public Command(String syntax, String help, ICommandExecutor executor) throws InvalidSyntaxException {
		this.tokens = syntax.trim().split(" +");
		this.executor = executor;
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equals("...") ? i != tokens.length - 1
					: tokens[i].startsWith("<") && !tokens[i].matches("<\\w+:\\w+>")) {
				throw new InvalidSyntaxException("Invalid token '" + tokens[i] + "' in: " + syntax);
			}
		}
	}

	/**
	 * The parameter values when the words match this syntax, otherwise null.
	 */
	List<String> parse(String[] words) {
		List<String> values = new ArrayList<String>();
		int i = 0;
		for (; i < tokens.length; i++) {
			if (tokens[i].equals("...")) {
				for (; i < words.length; i++) {
					values.add(words[i]);
				}
				return values;
			}
			if (i >= words.length) {
				return null;
			}
			if (tokens[i].startsWith("<")) {
				values.add(words[i]);
			} else if (!tokens[i].equalsIgnoreCase(words[i])) {
				return null;
			}
		}
		return i == words.length ? values : null;
	}

	void execute(List<String> values) {
		executor.execute(new ParseResult(values));
	}
}
