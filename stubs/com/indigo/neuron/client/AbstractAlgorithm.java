// Stand-in for the platform's algorithm base: the algo client stops it through onStopEvent.
package com.indigo.neuron.client;

public abstract class AbstractAlgorithm {

	public abstract void onStopEvent();
}
