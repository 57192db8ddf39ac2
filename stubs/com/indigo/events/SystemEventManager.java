// Stand-in for the platform's event hub: the host (the example or a test) delivers a basket
// server status, and each registered listener gets it.
package com.indigo.events;

import com.indigo.basketserver.BasketServerListener;
import com.indigo.neuron.client.StatusInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemEventManager {

	private static final SystemEventManager INSTANCE = new SystemEventManager();

	private final List<BasketServerListener> listeners = new CopyOnWriteArrayList<BasketServerListener>();

	public static SystemEventManager getInstance() {
		return INSTANCE;
	}

	public void registerBasketServerListener(BasketServerListener listener) {
		listeners.add(listener);
	}

	public void unregisterBasketServerListener(BasketServerListener listener) {
		listeners.remove(listener);
	}

	public void fireBasketServerStatus(StatusInfo statusInfo) {
		for (BasketServerListener listener : listeners) {
			listener.onBasketServerStatusEvent(statusInfo);
		}
	}
}
