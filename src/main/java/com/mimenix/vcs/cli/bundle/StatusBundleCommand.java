/*
 * Bundle-level "status": with a bundle active it asks CLIManager for that bundle's status by name;
 * with none active it does nothing, and errors are printed rather than rethrown.
 */
package com.mimenix.vcs.cli.bundle;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class StatusBundleCommand extends Command {

	public StatusBundleCommand( final CLIManager cli) throws InvalidSyntaxException {
		
		super( "status", "Exit the cli", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				if (cli.getActiveBundleName() != ""){
					try {
						cli.status(cli.getActiveBundleName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		} );
	
	}

}
