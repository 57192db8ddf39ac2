// Stand-in for the platform's remote lookup: finds an object that another process on this machine
// published through RegistrySource, and returns a proxy whose calls run on it. The proxy looks the
// name up again on each call, so that it reaches a server that was restarted.
package com.aldavio.io;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.registry.LocateRegistry;

public class RemoteObjectSource {

	public static Object getRemoteObject(String name, Class<?> iface) throws Exception {
		lookup(name);
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) -> {
			try {
				return lookup(name).invoke(method.getName(), method.getParameterTypes(), args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static RemoteInvoker lookup(String name) throws Exception {
		return (RemoteInvoker) LocateRegistry.getRegistry("localhost", RegistrySource.getPort()).lookup(name);
	}
}
