/*
 * Bundle-level "reload": with a bundle active it asks CLIManager to reload that bundle by name;
 * with none active it does nothing, and errors are printed rather than rethrown.
 */
package com.mimenix.vcs.cli.bundle;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class ReloadBundleCommand extends Command {

	public ReloadBundleCommand( final CLIManager cli) throws InvalidSyntaxException {
		
		super( "reload", "Reload bundles", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				if (cli.getActiveBundleName() != ""){
					try {
						cli.reload(cli.getActiveBundleName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		} );
	
	}

}
