// Stand-in for the client's shutdown manager: calls each registered listener's onShutdown when the
// JVM shuts down.
package com.indigo.neuron.client;

import com.indigo.utils.ShutdownListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton whose JVM shutdown hook calls onShutdown on a copy of the listeners
 * taken under the lock.
 */
public class ShutdownManager {

	private static ShutdownManager instance;

	private final List<ShutdownListener> listeners = new ArrayList<ShutdownListener>();

	private ShutdownManager() {
		Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown, "ShutdownManager"));
	}

	public static synchronized ShutdownManager getInstance() {
		if (instance == null) {
			instance = new ShutdownManager();
		}
		return instance;
	}

	public synchronized void registerShutdownListener(ShutdownListener listener) {
		listeners.add(listener);
	}

	public synchronized void unregisterShutdownListener(ShutdownListener listener) {
		listeners.remove(listener);
	}

	private void shutdown() {
		List<ShutdownListener> toTell;
		synchronized (this) {
			toTell = new ArrayList<ShutdownListener>(listeners);
		}
		for (ShutdownListener listener : toTell) {
			listener.onShutdown();
		}
	}
}
