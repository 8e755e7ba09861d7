// Stand-in for Natural CLI (org.naturalcli), which no registry here serves: only what the console calls.
package org.naturalcli;

public interface ICommandExecutor {
	public void execute(ParseResult parseResult);
}
