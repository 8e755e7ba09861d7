/*
 * Command "show envi" that asks CLIManager.runCommand to run getEnvinroments with an empty bundle
 * name and null parameters; errors are printed and swallowed.
 */
package com.mimenix.vcs.cli.engine;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class ShowEnviCommand extends Command {

	public ShowEnviCommand( final CLIManager cli) throws InvalidSyntaxException {
		
		super( "show envi", "Says hello to the world and especially to some one.", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				try {
					cli.runCommand("", "getEnvinroments", null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} );
	
	}

}
