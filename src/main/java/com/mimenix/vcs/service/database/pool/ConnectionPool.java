/*
 * JDBC connection pool built on ObjectPool. getConnection and freeConnection check DbConnections
 * out and in through the base class. The protected create, isValid and destroy open, test and
 * close them, with create and destroy keeping the connections list in step so
 * clearCachedStatements can reach every tracked connection. Connections are opened with
 * auto-commit off, so callers must commit or roll back.
 */
package com.mimenix.vcs.service.database.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ConnectionPool extends ObjectPool {
	
	static transient Logger logger = Logger.getLogger(ConnectionPool.class);
	String pool_name;
	String max_pool;
	String expiry;
	private String url;
	private String user;
	private String pass;
	DbConnectionFactory factory = null;
	
	

	/**
	 * Without another validator, a connection counts as valid while it is not closed.
	 */
	private ConnectionValidator validator = new DefaultValidator();
	ArrayList<DbConnection> connections = new ArrayList<DbConnection>();
	

	public ConnectionPool(String name, int min, int max, long expire,
			String url, String user, String pass,DbConnectionFactory factory) {
		super(name, min, max, expire);
		this.url = url;
		this.user = user;
		this.pass = pass;
		this.factory = factory;
	}

	public DbConnection getConnection() throws SQLException {
		try {
			if(logger.isDebugEnabled()){
				logger.debug("Get Connection");
			}
			// checkOut may return null, which is passed on to the caller.
			Reusable obj = super.checkOut();
			if (obj == null)
				return null;
			else
				return (DbConnection) obj;
		} catch (Exception e) {
			logger.error("------------ Error getting connection ----------");
			// The original exception is dropped: runtime failures become "Can't get connection",
			// checked ones "Unknown exception".
			if (e instanceof RuntimeException)
				throw new SQLException("Can't get connection");
			else
				throw new SQLException("Unknown exception");
		}
	}

	public DbConnection getConnection(int time) throws SQLException {
		try {
			// SQLExceptions from checkOut pass through unchanged; any other exception is logged
			// and wrapped with its message.
			Reusable obj = super.checkOut(time);
			if (obj == null)
				return null;
			else
				return (DbConnection) obj;
		} catch (Exception e) {
			if (e instanceof java.sql.SQLException) {
				throw (SQLException) e;
			} else {
				logger.error("Error getting connection", e);
				throw new SQLException(e.getMessage());
			}

		}
	}

	public void clearCachedStatements() {
		if(connections.size()>0){
			for(int i=0;i<connections.size();i++){
				DbConnection con = connections.get(i);	
				con.clearCachedStatements();
			}

		}

	}

	public void freeConnection(DbConnection con) throws SQLException {
		if (con == null) {
			logger.error("Attempt to return invalid item");
		} else {
			if (logger.isDebugEnabled())
				logger.debug("Free Connection");
			super.checkIn(con);
		}
	}

	protected Reusable create() throws SQLException {
		Connection con = null;
		DbConnection ret = null;
		try {
			// With a null user name, the connection is opened from the URL alone.
			if (user != null) {
				if (logger.isDebugEnabled())
					logger.debug("Getting connection (user/pass): " + url);
				con = DriverManager.getConnection(url, user, pass);
			} else {
				con = DriverManager.getConnection(url);
			}
			con.setAutoCommit(false);

			// The factory's result, not the raw wrapper, is what gets tracked and returned.
			ret = factory.refactory(new DbConnection(con));
			connections.add(ret);
			if (logger.isDebugEnabled()) {
				logger.debug("Create a new connection");
			}

			// Warnings raised while connecting are logged but do not fail creation.
			SQLWarning w = con.getWarnings();
			while (w != null) {
				logger.warn("Warning - " + w.getMessage());
				w = w.getNextWarning();
			}

		} catch (java.sql.SQLException e) {
			logger.error("Can't create a new connection for " + url);
			// A half-opened connection is closed before the SQLException is rethrown.
			try {
				if (con != null)
					con.close();
			} catch (SQLException c) {
				logger.error("Unable to close connection");
			}
			throw e;
		}
		return ret;
	}

	protected boolean isValid(Reusable obj) {
		if (obj == null)
			return false;
		if (validator == null)
			return true;
		try {
			DbConnection con = (DbConnection) obj;
			// A validator that throws makes the connection count as invalid.
			return validator.isValid(con);
		} catch (Exception e) {
			logger.error("Exception during validation", e);
			return false;
		}
	}
	

	 protected void destroy(Reusable obj) {
		if (obj == null)
			return;
		try {
			// Removed from the tracked list first, so clearCachedStatements no longer touches it
			// even if release fails.
			connections.remove(obj);
			((DbConnection) obj).release();;
			if (logger.isDebugEnabled())
				logger.debug("Destroyed connection");
		} catch (java.sql.SQLException e) {
			logger.error("Can't destroy connection", e);
		}
	} 

	static class DefaultValidator implements ConnectionValidator {
		public boolean isValid(DbConnection conn) {
			try {
				return !conn.isClosed();
			} catch (java.sql.SQLException e) {
				return false;
			}
		}
	}
}
