/*
 * Registers the CLI command "execute <name> ...". It sends a named command and its extra arguments
 * to whichever service the CLI manager currently marks active.
 */
package com.mimenix.vcs.cli.service;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class ExecuteServiceCommand extends Command
{
	public ExecuteServiceCommand(final CLIManager cli) throws InvalidSyntaxException
	{
		super("execute <name:string> ...", "Says hello to the world and especially to some one.", new ICommandExecutor()
		{
			public void execute(ParseResult result)
			{
				// Parameter 0 is the command name. Only the later parameters go into the argument
				// string.
				String cmd = (String) result.getParameterValue(0);

				// join the remaining parameters with commas
				String args = "";
				// The loop skips index 0. For parameters deploy, a, b this gives cmd deploy and
				// args a,b. With no extra parameters, args stays empty.
				for (int i = 0; i < result.getParameterCount(); i++)
				{
					if (i > 0)
					{

						if (args.isEmpty())
						{
							args = (String) result.getParameterValue(i);
						} else
						{
							args = args + "," + (String) result.getParameterValue(i);
						}
					}
				}
				try
				{
					// A failure is printed to standard error and swallowed, so the command never
					// throws.
					cli.runCommandService(cli.getActiveServiceName(), cmd, args);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
	}

}
