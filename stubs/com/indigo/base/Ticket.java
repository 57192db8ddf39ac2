// Stand-in for the platform's ticket, inbound or outbound.
package com.indigo.base;

public class Ticket {

	private final String id;
	private final boolean outbound;

	public Ticket(String id, boolean outbound) {
		this.id = id;
		this.outbound = outbound;
	}

	public String getID() {
		return id;
	}

	public boolean isOutbound() {
		return outbound;
	}
}
