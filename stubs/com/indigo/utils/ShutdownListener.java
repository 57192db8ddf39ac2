// Stand-in for the platform's shutdown listener, told by ShutdownManager when the process ends.
package com.indigo.utils;

public interface ShutdownListener {

	void onShutdown();

	boolean confirmShutdown();
}
