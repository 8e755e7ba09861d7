/*
 * Contract for items with an identifier that can report being expired.
 */
package com.mimenix.vcs.service.database.pool;

public interface Cacheable<T> {
  T getId();
  boolean isExpired();
}
