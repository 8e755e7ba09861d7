/*
 * Declares a public class that has no fields or methods.
 */
package com.mimenix.vcs.common;

public class PoolConfig {
}
