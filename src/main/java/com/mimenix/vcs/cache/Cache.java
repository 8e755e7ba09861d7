/*
 * Marker interface with no members, so implementers take on no methods.
 */
package com.mimenix.vcs.cache;

public interface Cache {
}
