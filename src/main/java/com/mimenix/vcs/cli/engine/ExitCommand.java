/*
 * Engine-level "exit": clears the active bundle name if one is set; otherwise it prints goodbye
 * and terminates the JVM with status 1.
 */
package com.mimenix.vcs.cli.engine;

import com.mimenix.vcs.CLIManager;

import org.naturalcli.Command;
import org.naturalcli.ICommandExecutor;
import org.naturalcli.InvalidSyntaxException;
import org.naturalcli.ParseResult;

public class ExitCommand extends Command {

	public ExitCommand( final CLIManager cli) throws InvalidSyntaxException {
		
		super( "exit", "Exit the cli", new ICommandExecutor() {
			
			public void execute( ParseResult pr ) {

				if (cli.getActiveBundleName() != ""){
					cli.setActiveBundleName("");
				}else{
					System.out.println("goodbye");
					System.exit(1);
				}
				
			}
		} );
	
	}

}
