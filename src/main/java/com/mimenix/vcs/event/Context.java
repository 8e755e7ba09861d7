/*
 * Empty class with no fields or methods.
 */
package com.mimenix.vcs.event;

public class Context {
}
