/*
 * Wraps one JDBC Connection for the pool, caching prepared and callable statements by their SQL
 * text and tracking a pool status. release closes every cached statement and then the connection,
 * while clearCachedStatements closes only the prepared ones. The Connection constructor names each
 * instance from a static counter shared by all instances.
 */
package com.mimenix.vcs.service.database.pool;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

public class DbConnection implements Reusable {

	static Logger logger = Logger.getLogger(DbConnection.class);
	/**
	 * Shared by all instances; both constructors advance it, but only the Connection constructor
	 * records it as the name.
	 */
	static int index = 0;
	String url;
	Connection con;
	int status = Reusable.FREE;

	Map<String, PreparedStatement> preparedStatements = new HashMap<String, PreparedStatement>();
	Map<String, CallableStatement> callableStatements = new HashMap<String, CallableStatement>();
	Random generator = new Random(100);
	String name;
	
	/**
	 * Opens its own connection from the URL; on failure con stays null and the error is only
	 * logged. No name is assigned.
	 */
	public DbConnection(String url) {
		this.url = url;
		try {
			con = DriverManager.getConnection(url);
		} catch (SQLException e) {
			logger.error( e.getStackTrace());
		}
		this.index++;
	}
	
	public String getName(){
		return name;
	}

	public CallableStatement getCallableStatement(String sql) throws SQLException {
		if(callableStatements==null){
			callableStatements = new HashMap<String, CallableStatement>();
		}
		
		// Cached by the SQL text. A closed cached statement is prepared again and
		// replaces the entry.
		CallableStatement ret = callableStatements.get(sql);

		if (ret == null || ret.isClosed()) {
			if(logger.isDebugEnabled()){
				logger.debug("not cache, create a new statement");
			}
			ret = this.getConnection().prepareCall(sql);
			callableStatements.put(sql, ret);
		}
		else{
			if(logger.isDebugEnabled()){
				logger.debug("cached, return cached statement");
			}
		}
		
		return ret;

	}
	
	/**
	 * Same caching as getCallableStatement: one statement per SQL string, prepared again if the
	 * cached one was closed, so a caller that closes it only causes a new one next time.
	 */
	public PreparedStatement getPreparedStatement(String sql) throws SQLException {

		if(preparedStatements==null){
			preparedStatements = new HashMap<String, PreparedStatement>();
		}
		PreparedStatement ret = preparedStatements.get(sql);

		if (ret==null || ret.isClosed()) {
			if(logger.isDebugEnabled()){
				logger.debug("not cache, create a new statement");
			}
			ret = this.getConnection().prepareStatement(sql);
			preparedStatements.put(sql, ret);
		}
		else{
			if(logger.isDebugEnabled()){
				logger.debug("cached, return cached statement");
			}
		}
		
		return ret;

	}

	
	public DbConnection(Connection con) {
		this.con = con;
		// Takes the counter's current value, then increments it: e.g. counter 0 gives name "0" and
		// leaves the counter at 1.
		this.name = String.valueOf(index++);
	}
	
	/**
	 * Closes the cached prepared statements and drops them from the cache. Callable statements
	 * stay cached.
	 */
	public void clearCachedStatements(){
		if(preparedStatements!=null){
			for (PreparedStatement ps : preparedStatements.values()) {
				try {
					ps.close();
				} catch (SQLException e) {
					logger.error(e);
				}
			}
			preparedStatements.clear();
		}

	}

	public Connection getConnection() {
		return con;
	}

	/**
	 * Nothing is reset on recycle, and isDirty always reports false.
	 */
	public void recycle() throws Exception {
	}

	public boolean isDirty() {
		return false;
	}

	
	public void release() throws SQLException {
		
		
		// A failure closing one statement stops the closing loops and is logged; the connection is
		// still closed below, and a failure there is thrown to the caller.
		try {		
			Iterator <String>it = preparedStatements.keySet().iterator();
			while (it.hasNext()) {
				String name = it.next();
				PreparedStatement rs = preparedStatements.get(name);
				rs.close();
			}
			
			Iterator <String>it2 = callableStatements.keySet().iterator();
			while (it2.hasNext()) {
				String name = it2.next();
				CallableStatement rs = callableStatements.get(name);
				rs.close();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			logger.error(ex.getStackTrace());
		}		

		con.close();
	}

	public boolean isClosed() throws SQLException {
		return getConnection().isClosed();
	}

	public void setStatus(int status) {
		this.status=status;
	}
	public int getStatus() {
		return this.status;
	}


	
}
