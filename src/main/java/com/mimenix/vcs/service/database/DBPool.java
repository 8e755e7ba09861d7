/*
 * Service that builds the application's JDBC connection pool from its properties. start loads the
 * driver class, reads pool sizes, expiry time, URL, user name and password, and creates a
 * ConnectionPool named "vcs". getConnectionPool returns that pool, or null if start has not run or
 * failed.
 */
package com.mimenix.vcs.service.database;

import com.mimenix.vcs.engine.AbstractService;
import com.mimenix.vcs.engine.AppEngine;
import com.mimenix.vcs.service.database.pool.ConnectionPool;
import com.mimenix.vcs.service.database.pool.DbConnectionFactoryImpl;

import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class DBPool   extends AbstractService{
	
	static Logger logger = Logger.getLogger(DBPool.class);
		
	ConnectionPool pool;	
	boolean isEncryptedPassword = false;
	
	
	public DBPool(String name,Properties properties, AppEngine engine) {		
		super(name, properties,engine);
		// Only "true", in any letter case, turns decoding on; a missing or other value leaves it
		// off.
		isEncryptedPassword = Boolean.valueOf(properties.getProperty("isEncryptedPassword"));		
	}

	
	
	@Override
	public boolean start() {
		try {			
			// Registers the JDBC driver named by the "driver" property before any connection is
			// opened.
			Class.forName( getProperties().getProperty("driver") );
			logger.debug("Database UserName:"+getProperties().getProperty("username"));
			// A missing or non-numeric value makes Integer.valueOf throw, and start returns false.
			int minCon = Integer.valueOf(getProperties().getProperty("minConnections"));
			int maxCon = Integer.valueOf(getProperties().getProperty("maxConnections"));;
			int checkedOutValidationTimeout = Integer.valueOf(getProperties().getProperty("expiryTime"));;
				
			String pass="";
			
			// The stored password is Base64 text, decoded to bytes and then to a String in the
			// platform charset.
			if(isEncryptedPassword){
				byte[] encodedPassword = getProperties().getProperty("password").getBytes();
			    byte[] decodedPassword = Base64.decodeBase64(encodedPassword);
				pass=new String(decodedPassword);
			}
			else{
				pass = getProperties().getProperty("password");		
			}
			
			pool=new ConnectionPool("vcs",
				minCon,
				maxCon,
				checkedOutValidationTimeout,
				getProperties().getProperty("host"),
				getProperties().getProperty("username"),pass,
				new DbConnectionFactoryImpl());				
			logger.debug("Connect to Database successfully !");
			
		}
		catch(Exception ex){                                                       
                    ex.printStackTrace();
                    pool = null;					
                    logger.error( ex.getStackTrace());
					return false;
                }      
		return true;
	}

	
	@Override
	public boolean stop() {
		return true;
	}

	@Override
	public boolean reload() {
		return true;
	}


	@Override
	public String onCommand(String command,String []args) {
		System.out.println("COMMAND:"+command);				
		return "OK";
	}

	public ConnectionPool getConnectionPool() {
		return pool;
	}

}
