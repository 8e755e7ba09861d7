/*
 * Command "set service <name>" that makes the given name the active service and prints it.
 */
package com.mimenix.vcs.cli.engine;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class SetServiceCommand extends Command {

	public SetServiceCommand( final CLIManager cli ) throws InvalidSyntaxException {
		
		super( "set service <name:string>", "Says hello to the world and especially to some one.", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				cli.setActiveServiceName((String)pr.getParameterValue( 0 ));
				// Clears the active bundle, so after this command only a service is selected; set
				// bundle does the reverse.
				cli.setActiveBundleName("");
				System.out.println("Active Service is " + cli.getActiveServiceName());
			}
		} );
	
	}

}
