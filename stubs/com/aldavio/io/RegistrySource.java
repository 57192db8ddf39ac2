// Stand-in for the platform's registry: a map of named objects of this process; each object put
// into it is published to the other processes on this machine through Java RMI on localhost
// (port from the system property aldavio.registry.port, default 1099).
package com.aldavio.io;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

public class RegistrySource {

	private static Map<String, Object> registry;

	public static synchronized Map<String, Object> getRegistry() {
		if (registry == null) {
			registry = new PublishingMap();
		}
		return registry;
	}

	static int getPort() {
		return Integer.getInteger("aldavio.registry.port", Registry.REGISTRY_PORT);
	}

	private static class PublishingMap extends HashMap<String, Object> {

		private static final long serialVersionUID = 1L;

		private transient Registry rmiRegistry;

		// Keeps the exported invokers reachable, so that RMI does not collect them.
		private final Map<String, RemoteInvoker> invokers = new HashMap<String, RemoteInvoker>();

		@Override
		public synchronized Object put(String name, Object value) {
			try {
				if (rmiRegistry == null) {
					System.setProperty("java.rmi.server.hostname",
							System.getProperty("java.rmi.server.hostname", "localhost"));
					rmiRegistry = LocateRegistry.createRegistry(getPort());
				}
				RemoteInvoker invoker = (method, types, args) -> value.getClass().getMethod(method, types)
						.invoke(value, args);
				rmiRegistry.rebind(name, UnicastRemoteObject.exportObject(invoker, 0));
				invokers.put(name, invoker);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot publish " + name, e);
			}
			return super.put(name, value);
		}
	}
}
