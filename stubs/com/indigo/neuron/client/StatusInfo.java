// Stand-in for the platform's server status: 0 down, 2 up.
package com.indigo.neuron.client;

public class StatusInfo {

	private final int status;

	public StatusInfo(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
