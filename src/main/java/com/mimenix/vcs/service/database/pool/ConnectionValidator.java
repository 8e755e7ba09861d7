/*
 * Check that decides whether a pooled DbConnection is still usable.
 */
package com.mimenix.vcs.service.database.pool;

public interface ConnectionValidator {
	public boolean isValid(DbConnection conn);
}
