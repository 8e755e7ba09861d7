/*
 * Bundle-level "help" command that delegates to CLIManager.help; any exception from it is printed
 * and swallowed, so the CLI keeps running.
 */
package com.mimenix.vcs.cli.bundle;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class HelpBundleCommand extends Command {

	public HelpBundleCommand( final CLIManager cli ) throws InvalidSyntaxException {
		
		super( "help", "Says hello to the world and especially to some one.", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				try {
					cli.help();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} );
	
	}

}
