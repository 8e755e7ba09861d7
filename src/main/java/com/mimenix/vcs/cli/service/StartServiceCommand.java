/*
 * Registers the "start" command, which asks the CLI manager to start the currently active service.
 */
package com.mimenix.vcs.cli.service;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class StartServiceCommand extends Command
{
	public StartServiceCommand(final CLIManager cli) throws InvalidSyntaxException
	{
		super("start", "Says hello to the world and especially to some one.", new ICommandExecutor()
		{
			public void execute(ParseResult result)
			{

				// An empty active name means no service is selected, so the command does nothing
				// and prints nothing.
				if (!cli.getActiveServiceName().isEmpty())
				{
					try
					{
						cli.startService(cli.getActiveServiceName());
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}
}
