/*
 * Hook through which ConnectionPool passes each new connection before keeping it.
 */
package com.mimenix.vcs.service.database.pool;

import java.sql.SQLException;

public interface DbConnectionFactory {

	public DbConnection refactory(DbConnection conn) throws SQLException;
}
