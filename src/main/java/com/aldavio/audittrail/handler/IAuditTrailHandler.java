package com.aldavio.audittrail.handler;

import com.aldavio.audittrail.data.ATMessage;

import java.util.List;

/**
 * AuditTrail Handler interface;
 * 
 * 
 */
public interface IAuditTrailHandler {

	/**
	 * Establish connection for the handler
	 * 
	 * @throws Exception
	 *             While initializing the connection
	 */
	void connect() throws Exception;

	/**
	 * Disconnect and release any resources held by the handler
	 * 
	 * @throws Exception
	 *             While releasing resources
	 */
	void disconnect() throws Exception;

	/**
	 * Log the message in to the cache. This method is thread safe
	 * 
	 * @param messages
	 *            The list of messages to log
	 */
	void log(List<ATMessage> messages);

	/**
	 * Log the message in to the cache. This method is thread safe
	 * 
	 * @param message
	 *            The audit trail message to log
	 */
	void log(ATMessage message);

	/**
	 * Get the status of whether this handler is connected or not.
	 * 
	 * @return True if the connection is active, false otherwise
	 */
	boolean isConnectionActive();

	/**
	 * Adds the listener which will be notified before the handler gets shut
	 * down
	 * 
	 * @param shutdownListener
	 *            A shutdown listener
	 */
	void addShutdownListener(IShutdownListener shutdownListener);

	/**
	 * Removes the given shutdown listener
	 * 
	 * @param shutdownListener
	 *            The shudown listener which is to be removed
	 */
	void removeShutdownListener(IShutdownListener shutdownListener);

}
