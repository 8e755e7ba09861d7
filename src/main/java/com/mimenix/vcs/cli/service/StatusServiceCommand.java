/*
 * Registers the "status" command, which asks the CLI manager for the status of the currently
 * active service.
 */
package com.mimenix.vcs.cli.service;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class StatusServiceCommand extends Command
{

	public StatusServiceCommand(final CLIManager cli) throws InvalidSyntaxException
	{
		super("status", "Says hello to the world and especially to some one.", new ICommandExecutor()
		{
			public void execute(ParseResult result)
			{
				// With no active service (an empty name), the command does nothing and prints
				// nothing.
				if (!cli.getActiveServiceName().isEmpty())
				{
					try
					{
						cli.statusService(cli.getActiveServiceName());
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

}
