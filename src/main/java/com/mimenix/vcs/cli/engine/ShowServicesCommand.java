/*
 * Command "show services" that asks CLIManager.runCommand to run getServices with an empty bundle
 * name and null parameters; any error is printed and swallowed.
 */
package com.mimenix.vcs.cli.engine;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class ShowServicesCommand extends Command {

	public ShowServicesCommand( final CLIManager cli) throws InvalidSyntaxException {
		
		super( "show services", "Says hello to the world and especially to some one.", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				try {
					cli.runCommand("", "getServices", null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} );
	
	}

}
