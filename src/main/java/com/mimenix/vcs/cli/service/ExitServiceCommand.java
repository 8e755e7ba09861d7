/*
 * Registers the "exit" command, which works in two steps. Used while a service is active, it only
 * clears the selection; used with none active, it ends the program.
 */
package com.mimenix.vcs.cli.service;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class ExitServiceCommand extends Command
{
	public ExitServiceCommand(final CLIManager cli) throws InvalidSyntaxException
	{
		super("exit", "Exit the cli", new ICommandExecutor()
		{
			public void execute(ParseResult result)
			{

				if (!cli.getActiveServiceName().isEmpty())
				{
					cli.setActiveServiceName("");
				} 
				else
				{
					System.out.println("goodbye");
					// Ends the JVM with exit status 1.
					System.exit(1);
				}
			}
		});
	}
}
