package com.aldavio.audittrail.handler;

import com.indigo.basketserver.BasketServerEvent;
import com.indigo.basketserver.BasketServerListener;
import com.indigo.events.SystemEventManager;
import com.indigo.neuron.client.ShutdownManager;
import com.indigo.neuron.client.StatusInfo;
import com.indigo.utils.Log;
import com.indigo.utils.ShutdownListener;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.io.RemoteObjectSource;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Class to handle client interactions with audit trail. Clients log messages to
 * this handler and they are written by this handler to remote server handler
 * for writing to file.
 * 
 * 
 */
public class ClientAuditTrailHandler extends AbstractAuditTrailHandler {

	/**
	 * Starts true so messages are sent before the first status event arrives.
	 */
	private volatile boolean isBasketServerUp = true;
	private ClientATHandlerShutdownListener shutdownListener;
	private BasketServerStatusListener bsListener;
	private IAuditTrailHandler serverSideHandler;

	private boolean exceptionLogged = false;
	private static final String CLASS_NAME = ClientAuditTrailHandler.class
			.getName();

	/**
	 * Handler for managing Audit trail in client side.
	 */
	public ClientAuditTrailHandler() throws Exception {
		super();
	}

	@Override
	public synchronized void connect() throws Exception {
		if (!isConnectionActive()) {
			// A failed lookup is only logged; getServerHandler() retries it on each send while the
			// reference is null.
			try {
				serverSideHandler = (IAuditTrailHandler) RemoteObjectSource
						.getRemoteObject(AuditTrailHandlerFactory.SERVER_SIDE_HANDLER,
								IAuditTrailHandler.class);
			} catch (Throwable th) {
				Log.error(CLASS_NAME, "connect", "Error getting RMI connection"
						+ " to server. Audit Trail will be logged"
						+ " in backup file", th);
			}
			shutdownListener = new ClientATHandlerShutdownListener();
			ShutdownManager.getInstance().registerShutdownListener(
					shutdownListener);
			bsListener = new BasketServerStatusListener();
			SystemEventManager.getInstance().registerBasketServerListener(
					bsListener);
			super.connect();
		}
	}

	@Override
	public synchronized void disconnect() {
		super.disconnect();
		ShutdownManager.getInstance().unregisterShutdownListener(
				shutdownListener);
		SystemEventManager.getInstance().unregisterBasketServerListener(
				bsListener);
		// Clearing the flag lets connect() register the listeners and start again.
		isConnected = false;
	}

	@Override
	public boolean isConnectionActive() {
		return isConnected;
	}

	@Override
	protected void logMessages() {
		ArrayList<ATMessage> messagesToSend = null;

		// send cached messages to the basket server
		synchronized (messageCache) {
			// Copy and clear under the list's own lock, so messages added meanwhile land in the
			// next batch instead of being lost.
			messagesToSend = new ArrayList<ATMessage>(messageCache);
			messageCache.clear();
		}
		if (!messagesToSend.isEmpty()) {
			if (isBasketServerUp) {
				try {
					getServerHandler().log(messagesToSend);
					if (Log.isLogDebug()) {
						Log.debug(CLASS_NAME, "logMessages", messagesToSend
								.size() + " audit trail messages sent to "
								+ "server for logging.");
					}
				} catch (Throwable e) {
					// The reference is dropped, so the next send looks the server handler up again.
					serverSideHandler = null;
					// The stack trace is logged for the first failure only, and later failures log
					// one line. The flag is never reset.
					if (!exceptionLogged) {
						exceptionLogged = true;
						Log.error(CLASS_NAME, "logMessages", e);
					} else {
						Log.error(CLASS_NAME, "logMessages",
								"Sending messages to basket server failed.");
					}
					// A failed batch goes to the failed cache, or to the backup handler once that
					// cache has filled.
					cacheFailedMessages(messagesToSend);
				}
			} else {
				cacheFailedMessages(messagesToSend);
			}
		}
	}

	/**
	 * Called when this handler need to be shut down
	 * 
	 * 
	 */
	private class ClientATHandlerShutdownListener implements ShutdownListener {
		@Override
		public void onShutdown() {
			// Listeners are notified first, then the executor stops taking new flushes, and the
			// flushes already running or queued are given a few seconds to send or keep their batch.
			notifyListenerOfShutdown();
			executorService.shutdown();
			try {
				executorService.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Log.error(CLASS_NAME, "onShutdown", e);
			}
			synchronized (messageCache) {
				synchronized (getMsgSaveFailedCache()) {
					// Failed messages join the main cache so one final send covers both.
					messageCache.addAll(getMsgSaveFailedCache());
					getMsgSaveFailedCache().clear();
				}
				if (isBasketServerUp) {
					try {
						getServerHandler().log(messageCache);
					} catch (Throwable e) {
						Log.error(CLASS_NAME, "logMessages", e);
						saveMessagesToFile(messageCache);
					}
				} else {
					saveMessagesToFile(messageCache);
				}
				// A flush still running after the wait must not send these again.
				messageCache.clear();
			}

		}

		@Override
		public boolean confirmShutdown() {
			return true;
		}
	}

	/**
	 * Get a reference to the remote object bound in registry
	 * 
	 * @return The server side handler, which can be used to remote log messages
	 * @throws Exception
	 *             While getting server RMI object
	 */
	private IAuditTrailHandler getServerHandler() throws Exception {
		if (serverSideHandler == null) {
			serverSideHandler = (IAuditTrailHandler) RemoteObjectSource
					.getRemoteObject(AuditTrailHandlerFactory.SERVER_SIDE_HANDLER,
							IAuditTrailHandler.class);
		}
		return serverSideHandler;
	}

	/**
	 * When the basket server goes down we stop sending messages to server
	 * handler, and when it comes back up, we send any messages which failed to
	 * save before the outage.
	 * 
	 * 
	 */
	private class BasketServerStatusListener implements BasketServerListener {

		@Override
		public void handleMessage(BasketServerEvent basketServerEvent) {

		}

		@Override
		public void onBasketServerStatusEvent(StatusInfo statusInfo) {
			int status = statusInfo.getStatus();
			// Only statuses 0 and 2 change the flag; any other status leaves it as it is.
			if (status == 0) {
				isBasketServerUp = false;
			} else if (status == 2) {
				isBasketServerUp = true;
				ArrayList<ATMessage> failedMessages;
				synchronized (getMsgSaveFailedCache()) {
					failedMessages = new ArrayList<ATMessage>(getMsgSaveFailedCache());
					getMsgSaveFailedCache().clear();
				}
				if (!failedMessages.isEmpty()) {
					// Resent through log(), so they rejoin messageCache and go out with the next
					// flush. log() takes the handler's lock, so it is called after the list's lock
					// is released: cacheFailedMessages takes the two in the other order.
					log(failedMessages);
				}
			}
		}
	}
}
