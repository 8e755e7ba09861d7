package com.mimenix.vcs.cache;

/**
 * Declares no members, and holds neither state nor behaviour.
 */
public class DistributedCache {
}
