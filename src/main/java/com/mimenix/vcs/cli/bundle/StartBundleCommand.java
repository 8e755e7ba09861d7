/*
 * Bundle-level "start": with a bundle active it asks CLIManager to start that bundle by name; with
 * none active it does nothing, and errors are printed rather than rethrown.
 */
package com.mimenix.vcs.cli.bundle;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class StartBundleCommand extends Command {

	public StartBundleCommand( final CLIManager cli) throws InvalidSyntaxException {
		
		super( "start", "Start bundle", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				if (cli.getActiveBundleName() != ""){
					try {
						cli.start(cli.getActiveBundleName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		} );
	
	}

}
