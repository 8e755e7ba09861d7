/*
 * Command "shutdown" that calls CLIManager.shutdown; any exception is printed and the CLI
 * continues rather than failing.
 */
package com.mimenix.vcs.cli.engine;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class ShutdownCommand extends Command {

	public ShutdownCommand( final CLIManager cli) throws InvalidSyntaxException {
		
		super( "shutdown", "Shutdown the app server", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				try {
					cli.shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} );
	
	}

}
