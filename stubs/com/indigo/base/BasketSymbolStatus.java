// Stand-in for the platform's basket symbol status: one symbol of a basket.
package com.indigo.base;

public class BasketSymbolStatus {

	private final Basket basket;
	private final String symbol;

	public BasketSymbolStatus(Basket basket, String symbol) {
		this.basket = basket;
		this.symbol = symbol;
	}

	public Basket getBasket() {
		return basket;
	}

	public String getBasketID() {
		return basket.getID();
	}

	public String getSymbol() {
		return symbol;
	}
}
