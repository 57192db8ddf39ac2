package com.aldavio.audittrail.handler;

/**
 * This listener will be called when the handler is going to be shut down
 * 
 * 
 */
public interface IShutdownListener {

	/**
	 * Called when the handler is about to be shut down
	 */
	void onShutdown();
}
