package com.mimenix.vcs.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.NamingManager;

/**
 * Once installed, every new InitialContext in the JVM works on one shared in-memory naming
 * context. Names such as "service/threadpool" are kept whole: bind, rebind, unbind, lookup and
 * close work, anything else throws OperationNotSupportedException. A URL name such as
 * "rmi://host:port/name" goes to the JDK's context for its scheme, as it would without a builder.
 */
public class ServerContextFactoryBuilder implements InitialContextFactoryBuilder, InitialContextFactory, InvocationHandler {

	private final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();

	private final Context context = (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
			new Class[] { Context.class }, this);

	public InitialContextFactory createInitialContextFactory(Hashtable<?, ?> environment) {
		return this;
	}

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return context;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		String op = method.getName();
		String name = args == null || args.length == 0 ? null : String.valueOf(args[0]);
		Context urlContext = name != null && name.matches("[a-zA-Z]+:.*")
				? NamingManager.getURLContext(name.substring(0, name.indexOf(':')), null) : null;
		if (urlContext != null) {
			try {
				return method.invoke(urlContext, args);
			} catch (InvocationTargetException e) {
				throw (Exception) e.getCause();
			}
		}
		if (op.equals("bind")) {
			if (bindings.putIfAbsent(name, args[1]) != null) {
				throw new NameAlreadyBoundException(name);
			}
		} else if (op.equals("rebind")) {
			bindings.put(name, args[1]);
		} else if (op.equals("unbind")) {
			bindings.remove(name);
		} else if (op.equals("lookup")) {
			Object value = bindings.get(name);
			if (value == null) {
				throw new NameNotFoundException(name);
			}
			return value;
		} else if (!op.equals("close")) {
			throw new OperationNotSupportedException(op);
		}
		return null;
	}
}
