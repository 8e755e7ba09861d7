/*
 * Command "execute <name> ..." that sends the first parameter as a command name, with the rest
 * joined by commas, to the active bundle through CLIManager.runCommand. Failures are printed, not
 * rethrown.
 */
package com.mimenix.vcs.cli.bundle;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class ExecuteBundleCommand extends Command {

	public ExecuteBundleCommand( final CLIManager cli ) throws InvalidSyntaxException {
		
		super( "execute <name:string> ...", "Says hello to the world and especially to some one.", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {
				
				String commandName = (String)pr.getParameterValue( 0 );
				
				String parameters = "";
				
				// Index 0 is the command name and is skipped; values foo, a, b give name foo and
				// parameters "a,b".
				for(int i=0;i<pr.getParameterCount();i++){
					if (i > 0){
						if (parameters == ""){
							parameters = (String)pr.getParameterValue( i );
						}else{
							parameters = parameters + "," + (String)pr.getParameterValue( i );
						}
					}
				}
				
				try {
					cli.runCommand( cli.getActiveBundleName(), commandName, parameters );
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} );
	
	}

}
