package com.aldavio.audittrail.handler;

import com.indigo.utils.Log;
import com.indigo.utils.Scheduler;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.utils.AuditTrailConstants;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.base.AldavioProcess;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle all the audit trail interactions at the server side.
 * 
 * 
 */
public class FileWriterATHandler extends AbstractAuditTrailHandler {

	private ServerATHandlerShutdownHook shutdownHook;
	/**
	 * Null until the first write or the first daily rollover; saveMessagesInFile() opens it on
	 * demand, and again while no writer could be opened.
	 */
	private File fileToWriteTo = null;
	private Object fileUseMonitor = new Object();
	private String atFileDir;
	private AldavioProcess.ProcessCode processCode = AldavioProcess.getInstance()
			.getProcessCode();
	private static final String CLASS_NAME = FileWriterATHandler.class
			.getName();
	private BufferedWriter bufFileWriter;

	/**
	 * Handler for managing Audit trail in server side.
	 */
	public FileWriterATHandler() throws Exception {
		super();
	}

	@Override
	public synchronized void connect() throws Exception {
		if (!isConnectionActive()) {
			shutdownHook = new ServerATHandlerShutdownHook();
			Runtime.getRuntime().addShutdownHook(shutdownHook);
			setupATDirectory();
			super.connect();
			Scheduler rolloverScheduler = new Scheduler();
			try {
				// If scheduling fails, writing continues into the same file with no rollover.
				rolloverScheduler.scheduleDailyTask(
						new DailyFileCreationTask(), 0, 0, 0);
			} catch (Exception e) {
				Log.error(CLASS_NAME,
						"connect",
						"Error scheduling the "
								+ "daily task. Rollover audit trail "
								+ "log files will not be created",
						e);
			}
		} else {
			Log.notice(CLASS_NAME, "connect",
					"Audit trail is disabled or already connected");
		}
	}

	/**
	 * Create a new file to write messages.
	 */
	private void createNewFile() {
		// Re-entrant, so callers that already hold fileUseMonitor may call this.
		synchronized (fileUseMonitor) {
			try {
				// Closing the old writer flushes its buffered lines before it is replaced.
				if (bufFileWriter != null) {
					bufFileWriter.close();
				}
			} catch (IOException e) {
				Log.error(CLASS_NAME, "createNewFile", e);
			}
			// A closed writer is not kept: if the new file cannot be opened, the next batch tries
			// again.
			bufFileWriter = null;

			try {
				fileToWriteTo = new File(atFileDir + File.separator
						+ AuditTrailUtils.getFileName() + AuditTrailConstants.DOT_SEPARATOR
						+ AuditTrailConstants.AT_FILE_SUFFIX);
				// An existing file with the same name is kept and appended to, since the writer
				// opens in append mode.
				if (!fileToWriteTo.exists()) {
					fileToWriteTo.createNewFile();
				}
				Log.notice(CLASS_NAME, "createNewFile", "Audit Trail File "
						+ fileToWriteTo.getName() + " created.");
				bufFileWriter = new BufferedWriter(new FileWriter(
						fileToWriteTo, true));
			} catch (IOException e) {
				Log.error(CLASS_NAME, "createNewFile", e);
			}
		}
	}

	/**
	 * Create a directory to store audit trail log files.
	 */
	private void setupATDirectory() {
		switch (processCode) {
		case APP_SERVER:
			atFileDir = AuditTrailConstants.AT_DIR_APPSERVER;
			break;
		case TRADE_MONITOR:
			atFileDir = AuditTrailConstants.AT_DIR_TM;
			break;
		// Basket server and strategy server write into the same directory.
		case BASKET_SERVER:
		case STRATEGY_SERVER:
			atFileDir = AuditTrailConstants.AT_DIR_SERVER;
			break;
		default:
			throw new UnsupportedOperationException(
					"FileWriterATHandler is not supported for "
							+ processCode.getDescription());
		}
		try {
			// A failure here is only logged; opening the file will then fail and be logged too.
			AuditTrailUtils.createDirIfAbsent(atFileDir);
		} catch (Throwable e) {
			Log.error(CLASS_NAME, "setupATDirectory", e);
		}

	}

	@Override
	protected void logMessages() {
		ArrayList<ATMessage> messagesToSend = null;

		// save all the messages inside the message cache
		synchronized (messageCache) {
			messagesToSend = new ArrayList<ATMessage>(messageCache);
			messageCache.clear();
		}
		if (!messagesToSend.isEmpty()) {
			List<String> linesToWrite = new ArrayList<String>();
			for (ATMessage message : messagesToSend) {
				linesToWrite.add(message.getFormattedMessage());
			}
			saveMessagesInFile(linesToWrite);
		}
	}

	/**
	 * Method to save the messages in a file
	 * 
	 * @param linesToWrite
	 *            The list of messages to write in file
	 */
	private void saveMessagesInFile(List<String> linesToWrite) {
		synchronized (fileUseMonitor) {
			try {
				if (fileToWriteTo == null || bufFileWriter == null) {
					createNewFile();
				}

				// With no writer open, the lines of this batch are not written anywhere.
				if (bufFileWriter != null) {
					for (String lines : linesToWrite) {
						bufFileWriter.write(lines);
						bufFileWriter.newLine();
					}
					// Flushed after each batch so the lines are in the file before the next flush
					// begins.
					bufFileWriter.flush();
					if (Log.isLogDebug()) {
						Log.debug(CLASS_NAME, "saveMessagesInFile", "Saved "
								+ linesToWrite.size() + " messages in the file "
								+ fileToWriteTo.getAbsolutePath());
					}
				}

			} catch (IOException e) {
				Log.error(CLASS_NAME, "logMessages", e);
			}
		}
	}

	@Override
	public synchronized void disconnect() {
		super.disconnect();
		// Clearing the flag lets connect() run again.
		isConnected = false;
	}

	/**
	 * Thread called when this VM terminates.
	 * 
	 * 
	 */
	private class ServerATHandlerShutdownHook extends Thread {

		@Override
		public void run() {
			notifyListenerOfShutdown();
			executorService.shutdown();
			// Writes what is left in messageCache while holding its lock, so adds from other
			// threads wait until it is done.
			synchronized (messageCache) {
				List<String> linesToWrite = new ArrayList<String>();
				for (ATMessage message : messageCache) {
					linesToWrite.add(message.getFormattedMessage());
				}
				saveMessagesInFile(linesToWrite);
				// A flush already queued on the executor still runs; it must not write these again.
				messageCache.clear();
			}
		}
	}

	@Override
	public boolean isConnectionActive() {
		return isConnected;
	}

	/**
	 * Each day, we create a new log file to store messages. This is run at 0000
	 * hours daily.
	 * 
	 * 
	 */
	private class DailyFileCreationTask extends Scheduler.ScheduleTask {

		@Override
		public void run() {
			// Holding the monitor keeps a rollover from happening in the middle of a batch write.
			synchronized (fileUseMonitor) {
				createNewFile();
			}
		}
	}

}
