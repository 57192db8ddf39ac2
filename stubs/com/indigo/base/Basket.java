// Stand-in for the platform's basket.
package com.indigo.base;

public class Basket {

	private final String id;

	public Basket(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
