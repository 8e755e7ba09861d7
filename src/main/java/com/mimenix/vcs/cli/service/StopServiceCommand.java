/*
 * Registers the "stop" command, which asks the CLI manager to stop the currently active service.
 */
package com.mimenix.vcs.cli.service;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class StopServiceCommand extends Command
{
	public StopServiceCommand(final CLIManager cli) throws InvalidSyntaxException
	{
		super("stop", "Says hello to the world and especially to some one.", new ICommandExecutor()
		{
			public void execute(ParseResult result)
			{
				// With no active service (an empty name), the command does nothing and prints
				// nothing.
				if (!cli.getActiveServiceName().isEmpty())
				{
					try
					{
						cli.stopService(cli.getActiveServiceName());
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}
}
