/*
 * Engine-level "reload": only when no bundle is active does it call the no-argument
 * CLIManager.reload; with a bundle active it does nothing. Exceptions are printed and swallowed.
 */
package com.mimenix.vcs.cli.engine;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class ReloadCommand extends Command {

	public ReloadCommand( final CLIManager cli) throws InvalidSyntaxException {
		
		super( "reload", "Exit the cli", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				if (cli.getActiveBundleName() == ""){
					try {
						cli.reload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		} );
	
	}

}
