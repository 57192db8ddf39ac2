// Stand-in for the platform's basket server event: a message from the basket server.
package com.indigo.basketserver;

public class BasketServerEvent {
}
