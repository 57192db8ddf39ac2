package com.aldavio.audittrail.backup;

import com.indigo.utils.Log;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.handler.AuditTrailHandlerFactory;
import com.aldavio.audittrail.handler.IAuditTrailHandler;
import com.aldavio.audittrail.utils.AuditTrailConstants;
import com.aldavio.audittrail.utils.AuditTrailUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * This class writes audit trail messages to a temporary file and also loads data from the
 * temporary files and sends it to the audit trail handler.
 * 
 * 
 */
public class AuditTrailBackupHandler implements IAuditTrailBackupHandler{

	private static final String CLASS_NAME = AuditTrailBackupHandler.class.getName();

	private String atBackupDir = null;

	private IAuditTrailHandler handler;

	/**
	 * Set to false only by a failed constructor and never reset, so backup and loadBackupData then
	 * just log for the life of this instance.
	 */
	private boolean isBkupDirPresent = true;
	private File backupFile;

	/**
	 * Constructor
	 */
	public AuditTrailBackupHandler(){
		// Any Throwable from the handler lookup or the directory creation disables backups instead
		// of failing construction.
		try {
			handler = AuditTrailHandlerFactory.getHandler();
			this.atBackupDir = AuditTrailConstants.TEMP_DIR_CLIENT;
			AuditTrailUtils.createDirIfAbsent(atBackupDir);
		} catch(Throwable e){
			Log.error(CLASS_NAME, "AuditTrailBackupHandler", "Error creating back up directory",e);
			isBkupDirPresent = false;
		}
	}

	@Override
	public synchronized void backup(List<ATMessage> messagesToBackup) throws Exception{

		if (isBkupDirPresent){

			// The file name is fixed on the first backup, so later batches from this instance go
			// to the same file.
			if (backupFile == null){
				backupFile = new File(atBackupDir +  File.separator +
						AuditTrailUtils.getFileName() + AuditTrailConstants.DOT_SEPARATOR +
						AuditTrailConstants.AT_BKUP_FILE_SUFFIX);
			}

			OutputStream osStream = null;
			BufferedOutputStream buffer = null;
			// I/O failures are logged and not rethrown, so the caller is not told when a batch was
			// not saved.
			try {

				// Append mode keeps batches already written to the file.
				osStream = new FileOutputStream(backupFile, true);
				buffer = new BufferedOutputStream(osStream);

				List<String> linesToWrite = new ArrayList<String>(messagesToBackup.size());
				for (ATMessage atMsg : messagesToBackup){
					linesToWrite.add(atMsg.getFormattedMessage());
				}

				// Writes one formatted message per line, with the platform line separator and
				// default encoding. loadBackupData reads the file back line by line, so a
				// formatted message must not contain a line break.
				IOUtils.writeLines(linesToWrite, null, buffer, null);
				buffer.flush();

				if (Log.isLogDebug()){
					Log.debug(CLASS_NAME, "backup","Backed up " + linesToWrite.size() +
							" audit trail messages to the file - " + backupFile.getAbsolutePath());
				}

			} catch (FileNotFoundException e) {

				// Just log the error. No ideas what more can be done here.
				Log.error(CLASS_NAME, "backup", e);

			} catch (IOException e) {

				Log.error(CLASS_NAME, "backup", e);

			} finally {

				// clean up
				IOUtils.closeQuietly(buffer);
				IOUtils.closeQuietly(osStream);
			}
		} else {
			Log.notice(CLASS_NAME, "backup","Data cannot be backed upas the backup directory is not present");
		}

	}

	/**
	 * Replays every backup file in the directory through the audit trail handler, one file at a
	 * time, and then removes or renames that file. Synchronized with backup, so a batch is not
	 * appended to a file between its reading and its removal.
	 */
	@Override
	public synchronized void loadBackupData() throws Exception{
		// If we don't have a handler to load data, we can just do nothing,
		// As this is resource which is needed to write or read.
		if (handler != null && isBkupDirPresent){

			// get all the audit trail backup files available
			Collection<File> availableFiles = FileUtils.listFiles(new File(atBackupDir), new String[]{AuditTrailConstants.AT_BKUP_FILE_SUFFIX}, false);

			// The listing is not recursive and matches only the "atBackup" extension. Files
			// renamed to ".processed" no longer match and are not loaded again.
			if (availableFiles == null || availableFiles.isEmpty()){

				Log.notice(CLASS_NAME,"loadBackupData", "No files found. Nothing to restore.");

			} else {

				// A read or delete failure on one file is logged and the loop moves on to the next
				// file.
				for (File file : availableFiles){

					InputStream fis = null;
					BufferedReader br = null;
					int count = 0;

					String fileName = file.getName();

					try {
						Log.notice(CLASS_NAME,"loadBackupData", "Loading backup from file - " + fileName);
						fis = new FileInputStream(file);
						br = new BufferedReader(new InputStreamReader(fis));

						String line;
						List<ATMessage> messagesToRestore = new ArrayList<ATMessage>();

						while ((line = br.readLine()) != null) {
							final ATMessage msg = AuditTrailUtils.getATMessage(line);
							// A line that cannot be parsed is logged and dropped. The remaining
							// lines are still sent, and the file is still removed.
							if (msg != null){
								messagesToRestore.add(msg);
								count++;
							} else {
								Log.notice(CLASS_NAME, "loadBackupData", "Error building themessage back. Message in file is - " + line);
							}
						}

						// Log all the messages that are present in this file through the audit trail handler
						handler.log(messagesToRestore);

						// The file is removed only after handler.log returns. An exception other
						// than an IOException propagates out of this method, which leaves this
						// file and any remaining files for a later load.
						Log.notice(CLASS_NAME, "loadBackupData", "Sent " + count + " lines from the file " + fileName + ".");

						// We are done with this backup file. Lets delete it? The reader is closed
						// first, as a platform that locks open files refuses to delete or rename them.
						IOUtils.closeQuietly(br);
						boolean fileDeleted = file.delete();
						// If deletion fails, the file is renamed so that the next load skips it.
						// If the rename also fails, the IOException is logged and the file will be
						// loaded again.
						if (fileDeleted) {
							Log.notice(CLASS_NAME, "loadBackupData", fileName + " has been deleted.");
						} else {
							// Rename it to .processed
							FileUtils.moveFile(file, new File(file.getAbsolutePath() + AuditTrailConstants.DOT_SEPARATOR + AuditTrailConstants.AT_FILE_PROCESSED_SUFFIX));
							Log.notice(CLASS_NAME, "loadBackupData", fileName + " has been renamed to "
									+ fileName + " .processed. Please delete it manually.");
						}

					} catch (FileNotFoundException e) {
						// Just catch the exception and log it. Not much we can do here at this point.
						Log.error(CLASS_NAME, "loadBackupData", e);
					} catch (IOException e) {
						// cannot read or delete the file?
						Log.error(CLASS_NAME, "loadBackupData", e);
					} finally {
						IOUtils.closeQuietly(fis);
						IOUtils.closeQuietly(br);
					}

				}

				Log.notice(CLASS_NAME,"loadBackupData", "All temporary files have been processed.");

			}
		} else {
			Log.notice(CLASS_NAME,"loadBackupData", "Backed up data cannot be restoredas the backup directory is not present.");
		}
	}

}
