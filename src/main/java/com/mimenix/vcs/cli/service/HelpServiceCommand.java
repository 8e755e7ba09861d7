/*
 * Registers the "help" command, which delegates to the CLI manager's help method. Any exception
 * from it is printed to standard error and not propagated.
 */
package com.mimenix.vcs.cli.service;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class HelpServiceCommand extends Command
{
	public HelpServiceCommand(final CLIManager cli) throws InvalidSyntaxException
	{
		super("help", "Says hello to the world and especially to some one.", new ICommandExecutor()
		{
			public void execute(ParseResult result)
			{
				try
				{
					cli.help();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
}
