/*
 * Moves audit trail lines from files on disk into the database in batches, and keeps in the
 * database how far each process has read. start() blocks its caller in a loop. The loop resumes
 * from the file name and byte offset stored for this process, or from the oldest file by name. It
 * then tails that file line by line, rolls over to the next file in name order at end of file, and
 * once a day deletes expired files. Lines queue in a shared list under lineMonitor and are saved
 * when the list reaches batchSize or when a one-thread timer fires every pollInterval minutes;
 * each save commits the records and the new file pointer together. stop() sets a volatile flag
 * that the reading loop checks, and shuts down the timer.
 */
package com.aldavio.audittrail.data.save;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.audittrail.AuditTrailDBConnection;
import com.aldavio.audittrail.AuditTrailEnabled;
import com.aldavio.audittrail.config.AuditTrailConfigBean;
import com.aldavio.audittrail.config.AuditTrailConfigConstants;
import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.utils.AuditTrailConstants;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.base.AldavioProcess;
import com.aldavio.utils.db.connection.IDirectDBConnection;
import com.aldavio.utils.db.connection.param.CursorResultParameter;
import com.aldavio.utils.db.connection.param.InParameter;
import com.aldavio.utils.db.connection.param.ProcedureOutParameter;
import com.aldavio.utils.db.connection.result.CursorResult;
import com.aldavio.utils.db.connection.result.ProcedureResult;
import com.aldavio.utils.db.connection.result.ResultIterator;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Entity that saves audit messages in the database.
 */
public class ATDatabaseHandler implements IAuditTrailDatabaseHandler
{
    /**
     * Byte offset in the current file up to which lines have been read and queued. It is set from
     * the stored pointer at startup, reset to 0 on rollover and advanced after each line.
     */
    private long atFilePointer;
    /**
     * Restore point used after a read error: the offset just past the last queued or committed
     * line.
     */
    private long oldFilePointer;
    /**
     * Latest stored pointer row read by processAuditTrailFile, or null when none was found.
     */
    private FileData fileData;

    /**
     * Directory where audit trail files are stored.
     */
    private String atFileDir;

    /**
     * Time at which stale audit trail files were last removed from the file system.
     */
    private long lastATFileDeleteTime = System.currentTimeMillis();

    /**
     * Number of audit messages to save in the database in a batch.
     */
    private int batchSize = AuditTrailConfigConstants.DEF_BATCH_SIZE;

    /**
     * Interval, in minutes, at which pending audit messages are saved in the database.
     */
    private int pollInterval = AuditTrailConfigConstants.DEF_POLL_INTERVAL;

    /**
     * Scheduled to run in predetermined intervals to write pending messages in the database.
     */
    private ScheduledExecutorService executorService;

    /**
     * Used to read the file.
     */
    private RandomAccessFile raf = null;

    /**
     * Set to <code>true</code> at the EOF of the latest file.
     */
    private boolean fullyRead = false;

    /**
     * The file that is currently processed.
     */
    private File atFileBeingProcessed;

    /**
     * This flag will be set to true, when client invokes stop of handler.
     */
    private volatile boolean isStopInvoked = false;

    /**
     * Pending lines not yet committed. processRecords and the timer add and flush them under
     * lineMonitor, and saveInDB also locks the list itself. It is cleared only after a commit or
     * during error recovery.
     */
    private List <String> atRecordsToProcess = new ArrayList <String> ();

    /**
     * Helps identify the process where this handler is running.
     */
    private AldavioProcess.ProcessCode processCode;

    /**
     * Monitor the reading thread waits on between polls.
     */
    private Object MONITOR = new Object();

    /**
     * Lock that coordinates access to the list of audit trail records to process.
     */
    private Object lineMonitor = new Object();

    /**
     * This boolean holds value for first time the exception in the reading thread is caught, for the purpose of
     * logging it only once.
     */
    private boolean firstException = true;

    /**
     * Object that holds current file name and file pointer.
     */
    private CurrentFileData currFileData;

    /**
     * The name of this class.
     */
    public static final String CLASS_NAME = ATDatabaseHandler.class.getName();

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000L;

    /**
     * Create an instance
     */
    public ATDatabaseHandler()
    {
        // The process code picks the directory in setupATDirectory and keys the stored file
        // pointer row in the database.
        processCode = AldavioProcess.getInstance().getProcessCode();
    }

    /**
     * Start the audit trail database handler.
     *
     * @throws Throwable
     */
    public void start() throws Throwable
    {
        // When audit trail is disabled nothing is set up and the IllegalArgumentException below is
        // thrown.
        if (AuditTrailEnabled.isAuditTrailEnabled())
        {
            // The directory is resolved first because every file lookup and the daily deletion
            // depend on atFileDir. An unsupported process code throws here, before the timer
            // exists.
            setupATDirectory();

            // Pull the stored configuration.
            AuditTrailConfigBean storedConfig = AuditTrailConfigManager.getInstance().getStoredConfiguration();
            // Without a stored configuration the defaults from the field initializers stay in
            // force.
            if (storedConfig != null)
            {
                // These values are read once; later configuration changes do not reach a running
                // handler.
                batchSize = storedConfig.getBatchSize();
                pollInterval = storedConfig.getPollInterval();
            }

            // Initialize current file data.
            currFileData = new CurrentFileData(null, Long.MIN_VALUE);

            // The timer is created only after currFileData exists, because its run() reads
            // currFileData without a null check.
            executorService = Executors.newScheduledThreadPool(1);
            // The first run comes one full interval after start. With pollInterval 5, saves happen
            // at 5, 10, 15 minutes and so on. A pool of one thread means runs never overlap.
            executorService.scheduleAtFixedRate(new SaveMessagesInDB(), pollInterval, pollInterval, TimeUnit.MINUTES);


            // Start processing audit trail files for writing to the database.
            processAuditTrailFile();
        }
        else
        {
            // The exception leaves the handler unstarted, so executorService stays null.
            throw new IllegalArgumentException("Audit Trail service is disabled.");
        }
    }

    /**
     * Stop the audit trail database handler.
     *
     * @throws Throwable
     */
    public void stop() throws Throwable
    {
        // Stop the audit trail handler.
        isStopInvoked = true;
        // stop relies on start having created executorService; the reading loop notices
        // isStopInvoked on its next check and exits.
        executorService.shutdown();
        // closeATFileHandle sets raf to null, so the reading loop's own close afterwards does
        // nothing.
        closeATFileHandle();
    }

    /**
     * Calls the stored procedure keyed by process code and returns the first row's file name and
     * byte offset. It returns null when there is no connection, no row, a non-blank error text or
     * any exception, and callers then start from the oldest file.
     */
    private FileData readFilePointerData()
    {
        ProcedureResult procResult = null;
        FileData fileData = null;
        try
        {
            IDirectDBConnection dbConn = AuditTrailDBConnection.getinstance().getDBConnection();
            if (dbConn != null)
            {
                InParameter inParameter = new InParameter();
                // Placeholder 1 is the function result (a cursor of four columns), 2 takes the
                // process code and 3 returns the error text.
                inParameter.add(2, processCode.getCode());

                ProcedureOutParameter procOutParameter = new ProcedureOutParameter();
                CursorResultParameter cursorResultParam = new CursorResultParameter();
                cursorResultParam.add(1);
                cursorResultParam.add(2);
                cursorResultParam.add(3);
                cursorResultParam.add(4);
                procOutParameter.addCursor(1, cursorResultParam);
                procOutParameter.add(3, Types.VARCHAR);

                procResult = dbConn.executePrepareCall(AuditTrailDBConstants.GET_FP_CALL, inParameter,
                        procOutParameter);
                if (procResult != null)
                {
                    String errorMsg = procResult.getString(3);
                    if (StringUtils.isNullOrWhitespace(errorMsg))
                    {
                        // Only the first row is used, and only its columns 1 and 2; columns 3 and
                        // 4 are registered but never read.
                        ResultIterator <CursorResult> cursorResultIterator = procResult.getCursorResultIterator(1);
                        if (cursorResultIterator.hasNext())
                        {
                            CursorResult cursorResult = cursorResultIterator.next();
                            String fName = cursorResult.getString(1);
                            // The numeric column arrives as BigDecimal; any other type fails the
                            // cast, is caught below, and the method returns null.
                            long filePointer = ((BigDecimal) cursorResult.get(2)).longValue();
                            fileData = new FileData(fName, processCode.getCode(), filePointer);
                            Log.notice(CLASS_NAME, "readFilePointerData",
                                    "Found the following file pointer info in the database " + fileData);
                        }
                    }
                    else
                    {
                        Log.warning(CLASS_NAME, "readFilePointerData",
                                "Error retrieving file pointer infofrom the DB. Received error message - " + errorMsg);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.error(CLASS_NAME, "readFilePointerData", e);
        }

        return fileData;
    }

    /**
     * Runs on the thread that called start until stop is invoked. The outer loop chooses the
     * starting file, the inner loop tails and sleeps, and the outer catch resets everything and
     * starts over from the stored pointer.
     */
    private void processAuditTrailFile()
    {
        while (true)
        {
            try
            {
                fileData = readFilePointerData();
                // If the stored file no longer exists, atFileBeingProcessed still names it and
                // atFilePointer keeps its value. updateReader then sees length 0 and moves to the
                // next file that sorts after the stored name.
                if (fileData != null)
                {
                    String atFileName = fileData.getFileName();
                    if (!StringUtils.isNullOrWhitespace(atFileName))
                    {
                        atFileBeingProcessed = new File(atFileName);
                        if (atFileBeingProcessed.exists())
                        {
                            atFilePointer = fileData.getFilePointer();
                            oldFilePointer = atFilePointer;
                        }
                    }
                }
                else
                {
                    // With no stored pointer, reading starts at the oldest file. If the directory
                    // has none, this polls every 10 seconds until one appears.
                    atFileBeingProcessed = getOldestATFile();
                    if (atFileBeingProcessed == null)
                    {
                        fullyRead();
                        while (true)
                        {
                            atFileBeingProcessed = getOldestATFile();
                            if (atFileBeingProcessed != null)
                            {
                                break;
                            }
                            notifyAndSleep();
                        }
                    }
                }

                while (true)
                {
                    try
                    {
                        tailFile();
                        // Example: deletion runs once 86,400,000 ms have passed since the last
                        // run. lastATFileDeleteTime starts at construction, so the first deletion
                        // comes a day after the handler was created.
                        if ((System.currentTimeMillis() - lastATFileDeleteTime) >= MILLISECONDS_PER_DAY)
                        {
                            Log.notice(CLASS_NAME, "processAuditTrailFile", "Starting the daily deletion task.");
                            removeOldFiles();
                        }

                        // Stop is checked once per pass; readLine checks it per byte as well, so a
                        // long file does not delay shutdown.
                        if (isStopInvoked)
                        {
                            closeATFileHandle();
                            break;
                        }

                        notifyAndSleep();
                    }
                    catch (Throwable e)
                    {
                        // firstException is never reset, so only the first failure in the
                        // handler's life is logged with its stack trace.
                        if (firstException)
                        {
                            Log.error(CLASS_NAME, "processAuditTrailFile", e);
                            firstException = false;
                        }
                        else
                        {
                            Log.error(CLASS_NAME, "processAuditTrailFile", "Error reading the line from file.");
                        }
                        // Closing the handle makes updateReader reopen the file and seek to
                        // oldFilePointer, just past the last queued line, so lines already queued
                        // are not read twice.
                        closeATFileHandle();
                        atFilePointer = oldFilePointer;
                    }
                }

                // The outer loop ends only after the inner loop has broken on stop.
                break;
            }
            catch (Throwable e)
            {
                // Recovery drops in-memory state, including queued but unsaved lines. The loop
                // then rereads the stored pointer, which matches the last commit, so those lines
                // are read again from the file.
                Log.error(CLASS_NAME, "processAuditTrailFiles", e);
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e2)
                {
                    Log.warning(CLASS_NAME, "processAuditTrailFile", "Thread interrupted", e2);
                }
                closeATFileHandle();
                atFilePointer = 0L;
                atFileBeingProcessed = null;
                atRecordsToProcess.clear();
            }
        }
    }

    private Connection getConnection() throws Exception
    {
        return AuditTrailDBConnection.getinstance().getConnection();
    }

    /**
     * Does nothing when no file is open. raf is nulled even if close fails, so the next
     * updateReader opens a fresh handle.
     */
    private void closeATFileHandle()
    {
        if (raf != null)
        {
            try
            {
                raf.close();
                Log.notice(CLASS_NAME, "closeATFileHandle",
                        "The file " + atFileBeingProcessed.getName() + " has been closed.");
            }
            catch (Throwable t)
            {
                Log.error(CLASS_NAME, "closeATFileHandle", "Error closing the file", t);
            }
            finally
            {
                raf = null;
            }
        }
    }

    /**
     * Wake up and try to resume the job after waiting for 10 sec OR if someone calls the notify() method on this
     * thread's monitor.
     */
    private void notifyAndSleep()
    {
        // Blocks for at most 10,000 ms, or less if MONITOR is notified or the thread is
        // interrupted; an interruption is only logged.
        synchronized (MONITOR)
        {
            try
            {
                MONITOR.wait(10000);
            }
            catch (InterruptedException e)
            {
                Log.warning(CLASS_NAME, "notifyAndSleep", "Thread interrupted", e);
            }                     // wait 10 sec and try to resume the job again
        }
    }

    /**
     * Daily cleanup. It deletes files whose last modification is older than the configured number
     * of days and whose name sorts before the file named in the stored pointer.
     */
    private void removeOldFiles()
    {
        if (atFileDir == null)
        {
            return;
        }

        // Example: 7 days gives 604,800,000 ms. A zero or negative setting returns before
        // lastATFileDeleteTime is updated, so the daily check comes due again on every pass.
        final long MAX_DURATION = PropertyFile.getInstance().getLogDaysToLive() * MILLISECONDS_PER_DAY;
        if (MAX_DURATION <= 0)
        {
            return;
        }

        // The stored file is the upper bound, so the file being read and any newer ones are kept.
        // With no stored row, only age decides.
        FileData fileData = readFilePointerData();
        String currentFile = null;
        if (fileData != null)
        {
            // Only the base name is kept because the filter compares File.getName() values.
            currentFile = fileData.getFileName()
                    .substring(fileData.getFileName().lastIndexOf(File.separator) + 1);
        }

        final String fileInProcess = currentFile;
        Log.notice(CLASS_NAME, "removeOldFiles", "All files older than " + fileInProcess + " will be deleted.");
        File atDir = new File(atFileDir);
        final long CURRENT_TIME = System.currentTimeMillis();
        // The filter checks age by lastModified and name order only, not the suffix, so any file
        // in the directory can qualify. Example: with 7 days, a file modified 8 days ago whose
        // name sorts before the stored file is deleted.
        File[] expiredFiles = atDir.listFiles(new FileFilter()
        {
            public boolean accept(File f)
            {
                String fileName = f.getName();
                return ((CURRENT_TIME - f.lastModified()) >= MAX_DURATION) && (fileInProcess == null
                        || fileName.compareTo(fileInProcess)
                        < 0);
            }
        });

        StringBuilder sb = new StringBuilder();
        // Each file is deleted on its own; a failed delete is logged and does not stop the rest.
        for (int i = expiredFiles.length - 1; i >= 0; i--)
        {
            boolean fileDeleted = expiredFiles[i].delete();
            if (fileDeleted)
            {
                sb.append(expiredFiles[i].getName()).append(',');
            }
            else
            {
                Log.notice(CLASS_NAME, "removeOldFiles", expiredFiles[i].getName() + " couldn't be deleted.");
            }
        }

        // Deleted names were joined with a trailing comma, which is cut off before logging.
        if (!sb.toString().isEmpty())
        {
            Log.notice(CLASS_NAME, "removeOldFiles", "Following files have been deleted - " +
                    sb.toString().substring(
                            0, sb.toString().lastIndexOf(',')));
        }

        lastATFileDeleteTime = CURRENT_TIME;
    }

    /**
     * Reads every line available now and queues it with the file's absolute path and the offset
     * after the line. At end of file it returns with the offset kept, so the next pass continues
     * from there.
     */
    private void tailFile() throws Throwable
    {
        /*
         * Keep reading the file till either we reach the end of the file or client has called 'stop'.
         */
        updateReader();

        if (raf == null)
        {
            return;
        }

        String input = null;
        while ((input = readLine()) != null)
        {
            // atFilePointer is assigned inside the argument list, before processRecords runs,
            // because processRecords copies it into oldFilePointer.
            processRecords(input, atFileBeingProcessed.getAbsolutePath(), (atFilePointer = raf.getFilePointer()));
        }
    }

    /**
     * Makes sure raf is open on the right file at atFilePointer: it picks the oldest file when
     * none is set, rolls to the next file by name at end of file, and opens lazily.
     */
    private void updateReader() throws IOException
    {
        // A stored pointer with a blank file name sets no file: reading starts at the oldest one.
        if (atFileBeingProcessed == null)
        {
            atFileBeingProcessed = getOldestATFile();
        }
        // There is no current file and no candidate in the directory, so raf stays as it is and
        // tailFile reads nothing.
        if ((atFileBeingProcessed == null || !atFileBeingProcessed.exists()) && getOldestATFile() == null)
        {
            fullyRead();
            return;
        }

        long fileSize = atFileBeingProcessed.length();
        // Example: an offset of 2048 in a file of 2048 bytes means it has been read fully, so the
        // next file by name is looked up.
        if (atFilePointer >= fileSize)
        {
            // we're at the EOF, of the current file
            // roll over to the next by looking for the smallest (oldest) timestamped file that is larger than the
            // current file's timestamp

            File nextFile = findNextATFile(atFileBeingProcessed.getName());
            // With no newer file, the current file and its open handle stay in place, so bytes
            // appended later are read on a later pass.
            if (nextFile == null)
            {
                fullyRead();
                return;
            }
            // The old handle is closed first so that the check below opens the new file from
            // offset 0.
            closeATFileHandle();
            // move to the new file
            atFilePointer = 0;
            oldFilePointer = 0;
            atFileBeingProcessed = nextFile;
        }

        // A handle closed after an error or a rollover is reopened here and positioned at
        // atFilePointer.
        if (raf == null)
        {
            // open file for reading
            Log.notice(CLASS_NAME, "updateReader", "Opening the audit trail file: " + atFileBeingProcessed.getName());
            raf = new RandomAccessFile(atFileBeingProcessed, "r");

            // start from where we left off
            raf.seek(atFilePointer);
        }
    }

    /**
     * Returns the alphabetically first log file whose name sorts after the given name
     *
     * @param recentThan file name
     *
     * @return the file meeting that criteria or <code>null</code> if none exists
     */
    private File findNextATFile(final String recentThan)
    {
        // Name order stands in for age order: it keeps files ending with the suffix whose names
        // sort strictly after recentThan and returns the smallest. Example: given X2 with
        // candidates X3 and X5, it returns X3.
        File atFileDirectory = new File(atFileDir);
        File[] atFiles = atFileDirectory.listFiles(new FileFilter()
        {
            public boolean accept(File pathname)
            {
                String fileName = pathname.getName();
                return pathname.getAbsolutePath().endsWith(AuditTrailConstants.AT_FILE_SUFFIX) &&
                        fileName.compareTo(recentThan) > 0;
            }
        });

        // listFiles returns null when the directory cannot be listed; that case and no match both
        // give null.
        if (atFiles == null || atFiles.length == 0)
        {
            return null;
        }

        // determine alphabetically the oldest file
        File oldestFile = atFiles[0];
        String oldestName = atFiles[0].getName();
        for (int i = 1; i < atFiles.length; i++)
        {
            String name = atFiles[i].getName();
            if (name.compareTo(oldestName) < 0)
            {
                oldestFile = atFiles[i];
                oldestName = name;
            }
        }

        Log.notice(CLASS_NAME, "findNextATFile", "Found the file - " + oldestName);
        return oldestFile;
    }

    /**
     * The flag is never cleared, so the completion message is logged only once per handler.
     */
    private void fullyRead()
    {
        if (!fullyRead)
        {
            Log.notice(CLASS_NAME, "fullyRead", "The contents of all audit trail files have been written to the " +
                    "database.");
        }
        fullyRead = true;
    }

    /**
     * Get oldest file in directory
     *
     * @return file or null if none exists
     */
    private File getOldestATFile()
    {
        // The fixed string acts as a lower bound, so this returns the suffix file whose name sorts
        // first after it.
        return findNextATFile(AuditTrailConstants.DOT_SEPARATOR + AuditTrailConstants.AT_FILE_SUFFIX);
    }

    /**
     * Reads one line byte by byte from raf, treating CR and LF as terminators. It returns null at
     * end of file with no usable text or when stop is requested.
     */
    private String readLine() throws IOException
    {
        StringBuilder input = new StringBuilder();
        int character = -1;
        boolean endOfFile = false;
        long startPointer = raf.getFilePointer();
        while (true)
        {
            // Bytes read so far are not rewound, but atFilePointer has not moved past them either.
            if (isStopInvoked)
            {
                return null;
            }
            // RandomAccessFile.read returns a single byte, and each byte becomes one char, so a
            // multi-byte character is split into several chars.
            character = raf.read();

            // Break the loop if we're at the End of File
            if (character < 0)
            {
                endOfFile = true;
                break;
            }

            // Break the loop if we're at the end of the line
            if (character == '\n' || character == '\r')
            {
                // Peeks one byte so that CR LF counts as one terminator. Any second CR or LF is
                // swallowed too, so LF LF also ends just one line, and CR LF CR LF gives an empty
                // line on the next call, which processRecords ignores.
                long nextCharacterPointer = raf.getFilePointer();
                int nextCharacter = raf.read();

                // if there are two character returns, eat them.
                if (nextCharacter == '\n' || nextCharacter == '\r')
                {
                }
                else
                {
                    // Roll back to pointer for nextCharacter, in case it's not related to a character return.
                    raf.seek(nextCharacterPointer);
                }
                break;
            }
            input.append((char) character);
        }
        // At end of file, non-blank text is returned even without a terminator. Example: a
        // trailing "x|y" comes back as a line. Whitespace-only text is rewound so it is read again
        // once more bytes arrive.
        if (endOfFile)
        {
            // At the end of the file, return any non-blank text read; otherwise rewind to where this line started.
            if (!StringUtils.isNullOrWhitespace(input.toString()))
            {
                return input.toString();
            }
            else
            {
                raf.seek(startPointer);
                return null;
            }
        }
        else
        {
            // Line retrieved was not a file ending, so no need to validate.
            return input.toString();
        }
    }

    /**
     * Queues one line and records where it ended; when the queue reaches batchSize it saves at
     * once, on the reading thread.
     */
    private void processRecords(final String line, String fileName, long filePointer)
            throws Throwable
    {
        synchronized (lineMonitor)
        {
            if (line == null)
            {
                return;
            }

            if (line.length() == 0)
            {
                return;
            }

            atRecordsToProcess.add(line);
            // The name and offset of the newest queued line are what the timer saves as the stored
            // pointer.
            currFileData.setFileName(fileName);
            currFileData.setFilePointer(filePointer);
            // tailFile has already moved atFilePointer to this line's end, so a later read error
            // resumes just after this line.
            oldFilePointer = atFilePointer;

            // Example: with batchSize 100 the 100th queued line triggers a save; smaller
            // remainders wait for the timer.
            if (atRecordsToProcess.size() >= batchSize)
            {
                saveInDB(fileName, filePointer);
            }
        }
    }

    /**
     * Both callers hold lineMonitor; the list is also locked here. It retries until the batch and
     * the file pointer commit, and clears the list only after that.
     */
    private void saveInDB(String fileName, long filePointer)
    {
        Connection connection = null;
        CallableStatement auditDataStmt = null;
        CallableStatement fileSaveStmt = null;
        boolean isSaveComplete = false;
        List <ATSqlArray> recordsToSave = new ArrayList <ATSqlArray>();
        boolean firstFail = true;

        synchronized (atRecordsToProcess)
        {
            for (String atRecord : atRecordsToProcess)
            {
                // Keeping empty tokens keeps field positions fixed: two delimiters in a row give
                // an empty string, not a shifted field.
                String[] allValues = org.apache.commons.lang.StringUtils.splitByWholeSeparatorPreserveAllTokens(atRecord,
                        AuditTrailConstants.DELIMITER);


                // At least nine fields are needed and any extras are ignored. Shorter lines are
                // logged and skipped but stay in the list until a successful save clears it.
                if (allValues.length >= 9)
                {
                    ATSqlArray sqlArray = new ATSqlArray(allValues[0], allValues[1], allValues[2], allValues[3],
                            allValues[4], allValues[5], allValues[6], allValues[7], allValues[8]);
                    recordsToSave.add(sqlArray);
                }
                else
                {
                    Log.notice(CLASS_NAME, "saveInDB", "Parsing audit trail message - " + atRecord + " failed.");
                }
            }

            // When no line parses, nothing is written, the list is not cleared and the file
            // pointer is not saved.
            if (!recordsToSave.isEmpty())
            {
                // Attempts repeat with no pause; a null connection simply leads to another
                // attempt.
                while (!isSaveComplete)
                {
                    try
                    {
                        long startT = System.currentTimeMillis();
                        connection = getConnection();
                        if (connection != null)
                        {
                            // The array type is looked up on this connection, and its elements are
                            // ATSqlArray objects, which implement SQLData.
                            ArrayDescriptor dataDescriptor = ArrayDescriptor.createDescriptor(
                                    AuditTrailDBConstants.AUDIT_ARRAY, connection);
                            Array dataArray = new ARRAY(dataDescriptor, connection,
                                    recordsToSave.toArray());

                            // With auto-commit off, the insert and the pointer save commit or roll
                            // back together, so the stored offset always matches the records
                            // saved.
                            connection.setAutoCommit(false);

                            auditDataStmt = connection.prepareCall(AuditTrailDBConstants.INSERT_PROC_CALL);
                            auditDataStmt.setArray(1, dataArray);
                            auditDataStmt.registerOutParameter(2, Types.VARCHAR);
                            auditDataStmt.execute();
                            // A non-blank error text in parameter 2 marks failure. The rollback
                            // and continue retry the whole batch, and the finally block still
                            // closes this attempt's resources.
                            String errorMessage = auditDataStmt.getString(2);
                            if (!StringUtils.isNullOrWhitespace(errorMessage))
                            {
                                Log.warning(CLASS_NAME, "saveInDB",
                                        "Saving Audit Trail records failed with the error message" + errorMessage);
                                connection.rollback();
                                continue;
                            }
                            // Both current callers pass a name: processRecords gives an absolute
                            // path, and the timer checks for null first.
                            if (fileName != null)
                            {
                                fileSaveStmt = connection.prepareCall(AuditTrailDBConstants.SAVE_FP_CALL);
                                fileSaveStmt.setString(1, fileName);
                                fileSaveStmt.setString(2, processCode.getCode());
                                fileSaveStmt.setLong(3, filePointer);
                                // The timestamp is the last-modified time of the file currently
                                // being read.
                                fileSaveStmt.setTimestamp(4, new Timestamp(atFileBeingProcessed.lastModified()));
                                fileSaveStmt.registerOutParameter(5, Types.VARCHAR);
                                fileSaveStmt.execute();
                                errorMessage = fileSaveStmt.getString(5);
                                if (!StringUtils.isNullOrWhitespace(errorMessage))
                                {
                                    Log.warning(CLASS_NAME, "saveInDB",
                                            "Saving file pointer info failed with the error message" + errorMessage);
                                    connection.rollback();
                                    continue;
                                }
                            }

                            connection.commit();
                            // After a commit the restore point moves to the committed offset.
                            oldFilePointer = filePointer;

                            long endT = System.currentTimeMillis();
                            Log.debug(CLASS_NAME, "saveInDB",
                                    "Saved " + atRecordsToProcess.size() + " records in " + (endT - startT) + " ms.");
                            atRecordsToProcess.clear();
                            isSaveComplete = true;
                        }
                    }
                    catch (Throwable e)
                    {
                        // firstFail is local, so each call logs its first failure with a stack
                        // trace and later retries briefly.
                        if (firstFail)
                        {
                            Log.error(CLASS_NAME, "savedRecords", "Error saving records in DB. Retrying...", e);
                            firstFail = false;
                        }
                        else
                        {
                            Log.error(CLASS_NAME, "savedRecords", "Error saving records in DB. Retrying...");
                        }
                    }
                    finally
                    {
                        // Statements and the connection are closed after every attempt; each retry
                        // gets a new connection.
                        if (auditDataStmt != null)
                        {
                            try
                            {
                                auditDataStmt.close();
                            }
                            catch (SQLException e)
                            {
                                Log.error(CLASS_NAME, "savedRecords", "Error closing the save data statement.", e);
                            }
                        }
                        if (fileSaveStmt != null)
                        {
                            try
                            {
                                fileSaveStmt.close();
                            }
                            catch (SQLException e)
                            {
                                Log.error(CLASS_NAME, "savedRecords", "Error closing the save data statement.", e);
                            }
                        }
                        if (connection != null)
                        {
                            try
                            {
                                connection.close();
                            }
                            catch (Exception e)
                            {
                                Log.error(CLASS_NAME, "savedRecords", e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the process code to its audit directory; basket and strategy servers share one. Any
     * other code throws, which aborts start.
     */
    private void setupATDirectory() throws Throwable
    {
        switch (processCode)
        {
            case APP_SERVER:
                atFileDir = AuditTrailConstants.AT_DIR_APPSERVER;
                break;
            case TRADE_MONITOR:
                atFileDir = AuditTrailConstants.AT_DIR_TM;
                break;
            case BASKET_SERVER:
            case STRATEGY_SERVER:
                atFileDir = AuditTrailConstants.AT_DIR_SERVER;
                break;
            default:
                throw new UnsupportedOperationException(
                        "Audit Trail database handler is not supported for " + processCode.getDescription());
        }
        // The directory is created if missing, so later listings can find it.
        AuditTrailUtils.createDirIfAbsent(atFileDir);
    }

    /**
     * Runnable class that reads the messages in the list in predetermined intervals and saves them in the database.
     */
    private class SaveMessagesInDB implements Runnable
    {

        /**
         * Runs after predetermined interval.
         */
        public void run()
        {
            // Holding lineMonitor keeps this flush from interleaving with processRecords adding
            // lines.
            synchronized (lineMonitor)
            {
                // The fields keep their initial null and Long.MIN_VALUE until the first line is
                // queued, so nothing is saved before then. Afterwards an empty queue makes
                // saveInDB do nothing.
                if (currFileData.getFileName() != null && currFileData.getFilePointer() != Long.MIN_VALUE)
                {
                    saveInDB(currFileData.getFileName(), currFileData.getFilePointer());
                }
            }
        }
    }

    /**
     * A class to hold the current audit trail file being read, and the pointer up to which it is read.
     */
    private static class CurrentFileData
    {
        /**
         * File name.
         */
        private String fileName;

        /**
         * File pointer up to which it is read.
         */
        private long filePointer;

        /**
         * Creates an instance of this class.
         *
         * @param fileName   File name.
         * @param filePointer File pointer.
         */
        public CurrentFileData(String fileName, long filePointer)
        {
            this.fileName = fileName;
            this.filePointer = filePointer;
        }

        /**
         * Get the file name.
         *
         * @return the file name.
         */
        private String getFileName()
        {
            return fileName;
        }

        /**
         * Set the file name.
         *
         * @param fileName the file name.
         */
        private void setFileName(String fileName)
        {
            this.fileName = fileName;
        }

        /**
         * Get the file pointer.
         *
         * @return the file pointer.
         */
        private long getFilePointer()
        {
            return filePointer;
        }

        /**
         * Set the file pointer.
         *
         * @param filePointer the file pointer.
         */
        private void setFilePointer(long filePointer)
        {
            this.filePointer = filePointer;
        }
    }
}
