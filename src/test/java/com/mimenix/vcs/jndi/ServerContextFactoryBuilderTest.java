/*
 * Installs ServerContextFactoryBuilder as the JVM-wide initial context factory builder. It checks
 * that separate InitialContext instances share bindings. A second bind of a bound name throws
 * NameAlreadyBoundException while rebind replaces it, and lookup after unbind throws
 * NameNotFoundException. The builder can be set only once per JVM.
 */
package com.mimenix.vcs.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.spi.NamingManager;

import org.junit.Test;

public class ServerContextFactoryBuilderTest {

	@Test
	public void everyInitialContextSharesOneNamespaceWhereBindDoesNotReplace() throws Exception {
		NamingManager.setInitialContextFactoryBuilder(new ServerContextFactoryBuilder());
		Context first = new InitialContext();
		first.bind("service/timer", "timer");
		assertEquals("timer", new InitialContext().lookup("service/timer"));
		try {
			new InitialContext().bind("service/timer", "other");
			fail("bound twice");
		} catch (NameAlreadyBoundException expected) {
		}
		first.rebind("service/timer", "other");
		assertEquals("other", first.lookup("service/timer"));
		first.unbind("service/timer");
		try {
			first.lookup("service/timer");
			fail("still bound");
		} catch (NameNotFoundException expected) {
		}
	}
}
