/*
 * Command "set bundle <name>" that makes the given name the active bundle and prints it.
 */
package com.mimenix.vcs.cli.engine;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class SetBundleCommand extends Command {

	public SetBundleCommand( final CLIManager cli ) throws InvalidSyntaxException {
		
		super( "set bundle <name:string>", "Says hello to the world and especially to some one.", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				cli.setActiveBundleName((String)pr.getParameterValue( 0 ));
				// Clears the active service, so after this command only a bundle is selected; set
				// service does the reverse.
				cli.setActiveServiceName("");
				System.out.println("Active Bundle is " + cli.getActiveBundleName());
			}
		} );
	
	}

}
