// Stand-in for the platform's basket server listener.
package com.indigo.basketserver;

import com.indigo.neuron.client.StatusInfo;

public interface BasketServerListener {

	void handleMessage(BasketServerEvent basketServerEvent);

	void onBasketServerStatusEvent(StatusInfo statusInfo);
}
