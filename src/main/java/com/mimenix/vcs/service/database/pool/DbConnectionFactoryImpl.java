/*
 * Pass-through factory: returns the given connection unchanged, adding no wrapping.
 */
package com.mimenix.vcs.service.database.pool;

import java.sql.SQLException;

public class DbConnectionFactoryImpl implements DbConnectionFactory {

	public DbConnection refactory(DbConnection conn) throws SQLException {
		return conn;
	}

}
