/*
 * Bundle-level "stop": with a bundle active it asks CLIManager to stop that bundle by name; with
 * none active it does nothing, and errors are printed rather than rethrown.
 */
package com.mimenix.vcs.cli.bundle;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class StopBundleCommand extends Command {

	public StopBundleCommand( final CLIManager cli) throws InvalidSyntaxException {
		
		super( "stop", "Stop bundle", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				if (cli.getActiveBundleName() != ""){
					try {
						cli.stop(cli.getActiveBundleName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		} );
	
	}

}
