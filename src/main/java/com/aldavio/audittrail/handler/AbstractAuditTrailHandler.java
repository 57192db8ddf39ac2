package com.aldavio.audittrail.handler;

import com.indigo.utils.Log;
import com.aldavio.audittrail.AuditTrailEnabled;
import com.aldavio.audittrail.backup.ATBackupHandlerFactory;
import com.aldavio.audittrail.backup.IAuditTrailBackupHandler;
import com.aldavio.audittrail.config.AuditTrailConfigBean;
import com.aldavio.audittrail.config.AuditTrailConfigConstants;
import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.data.ATMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base class for AuditTrail Handler. Implements all the common functionalities.
 * 
 * 
 */
public abstract class AbstractAuditTrailHandler implements IAuditTrailHandler {

	/**
	 * Interval of polling in minutes
	 */
	protected int pollInterval = AuditTrailConfigConstants.DEF_POLL_INTERVAL;

	/**
	 * Size of the message cache
	 */
	protected int batchSize = 5;

	/**
	 * Created in connect(); log() and the flush tasks assume connect() has already run.
	 */
	protected List<ATMessage> messageCache;
	protected ScheduledExecutorService executorService;
	protected boolean isAuditTrailEnabled = true;

	/**
	 * Cache used in case we are unable to push the messages
	 */
	protected List<ATMessage> msgSaveFailedCache;

	/**
	 * Max size to which the failed message cache is allowed to grow before
	 * messages are written in file
	 */
	protected int failCacheSize;

	/**
	 * Flag to switch between logging messages in file and sending the messages
	 * to the basket server
	 */
	private volatile boolean logToFile = false;

	private static final String CLASS_NAME = AbstractAuditTrailHandler.class
			.getName();
	private IAuditTrailBackupHandler bkupHandler;

	protected volatile boolean isConnected = false;

	protected List<IShutdownListener> shutdownListeners = Collections
			.synchronizedList(new ArrayList<IShutdownListener>());

	/**
	 * This is the base class for all the handler of audit trail.
	 */
	public AbstractAuditTrailHandler() {
		isAuditTrailEnabled = AuditTrailEnabled.isAuditTrailEnabled();
	}

	/**
	 * Initialize the Audit Trail Handler
	 * 
	 * @throws Exception
	 *             If there is any exception in initializing
	 */
	@Override
	public synchronized void connect() throws Exception {
		// Runs only once per connection and only when audit trail is enabled; otherwise the caches
		// and executor are not created.
		if (!isConnectionActive() && isAuditTrailEnabled) {
			AuditTrailConfigBean atConfigBean = AuditTrailConfigManager
					.getInstance().getStoredConfiguration();
			// Without a stored configuration, the defaults of 5 minutes and 5 messages stay in
			// force.
			if (atConfigBean != null) {
				pollInterval = atConfigBean.getPollInterval();
				batchSize = atConfigBean.getBatchSize();
			}
			messageCache = Collections
					.synchronizedList(new ArrayList<ATMessage>(batchSize));

			// The failed cache may hold two batches before everything goes to the backup handler,
			// e.g. batchSize 5 gives 10.
			failCacheSize = batchSize * 2;
			msgSaveFailedCache = Collections
					.synchronizedList(new ArrayList<ATMessage>(failCacheSize));

			// One thread, so timed flushes, batch-triggered flushes and the backup load run one
			// after another, never at the same time.
			executorService = Executors.newScheduledThreadPool(1);
			// The first timed flush comes one full interval after connecting.
			executorService.scheduleAtFixedRate(new LogMessages(), pollInterval,
					pollInterval, TimeUnit.MINUTES);
			isConnected = true;

			bkupHandler = ATBackupHandlerFactory.getBackupHandler();
			if (bkupHandler != null) {
				// Backup data is loaded on the executor so connect() does not wait for it.
				executorService.submit(new Runnable() {
					@Override
					public void run() {
						try {
							bkupHandler.loadBackupData();
						} catch (Exception ex) {
							Log.error(CLASS_NAME, "connect", ex);
						}
					}
				});
			}
		} else {
			Log.notice(getClass().getName(), "connect",
					"Either audit trail is disabled or already connected.");
		}
	}

	@Override
	public synchronized void disconnect() {
		if (isAuditTrailEnabled) {
			executorService.shutdown();
		}
	}

	@Override
	public synchronized void log(List<ATMessage> messages) {
		if (messages != null) {
			messageCache.addAll(messages);
			// A full batch triggers an extra flush on top of the timed one.
			if (messageCache.size() >= batchSize) {
				executorService.submit(new LogMessages());
			}
		}
	}

	@Override
	public synchronized void log(ATMessage message) {
		if (message != null) {
			messageCache.add(message);
			if (messageCache.size() >= batchSize) {
				executorService.submit(new LogMessages());
			}
		}
	}

	@Override
	public void addShutdownListener(IShutdownListener shutdownListener) {
		if (shutdownListener != null) {
			shutdownListeners.add(shutdownListener);
		}
	}

	@Override
	public void removeShutdownListener(IShutdownListener shutdownListener) {
		shutdownListeners.remove(shutdownListener);
	}

	protected void notifyListenerOfShutdown() {
		List<IShutdownListener> availableShutDownListeners = null;
		// creating a copy of the list since we are making a callback to
		// listeners, and since this list is
		// synchronized, if any of them wants to remove itself from the listener
		// list, it will lead to
		// deadlock
		synchronized (shutdownListeners) {
			availableShutDownListeners = new ArrayList<IShutdownListener>(
					shutdownListeners);
		}
		// Each listener has its own try, so one that throws does not keep the listeners after it
		// from being told.
		for (IShutdownListener shutdownListener : availableShutDownListeners) {
			try {
				shutdownListener.onShutdown();
			} catch (Exception e) {
				Log.error(CLASS_NAME, "notifyListenerOfShutdown", e);
			}
		}
	}

	/**
	 * This method will be called by the executor service. Implement this
	 * method to do something with these messages.
	 */
	protected abstract void logMessages();

	protected synchronized void cacheFailedMessages(List<ATMessage> messages) {
		// logToFile is private and only ever set to true. Once the failed cache has filled, every
		// later failed batch goes straight to the backup handler.
		if (!logToFile) {
			msgSaveFailedCache.addAll(messages);
			if (msgSaveFailedCache.size() >= failCacheSize) {
				logToFile = true;
				Log.notice(CLASS_NAME, "cacheFailedMessages",
						"Failed cache is full. All messages will will be written to file now.");
				// A copy is passed so clearing the cache afterwards cannot change what the backup
				// handler receives.
				saveMessagesToFile(new ArrayList<ATMessage>(
						msgSaveFailedCache));
				msgSaveFailedCache.clear();
			}
		} else {
			saveMessagesToFile(messages);
		}
	}

	protected void saveMessagesToFile(List<ATMessage> messages) {
		try {
			// With no backup handler, the messages are not kept anywhere.
			if (bkupHandler != null) {
				bkupHandler.backup(messages);
			}
		} catch (Exception e) {
			Log.error(CLASS_NAME, "saveMessagesToFile", e);
		}
	}

	/**
	 * Returns the live synchronized list; callers must lock on it for compound actions such as
	 * iterate-then-clear.
	 */
	public List<ATMessage> getMsgSaveFailedCache() {
		return msgSaveFailedCache;
	}


	private class LogMessages implements Runnable {

		@Override
		public void run() {
			logMessages();
		}
	}
}
