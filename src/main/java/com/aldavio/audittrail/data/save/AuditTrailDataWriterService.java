package com.aldavio.audittrail.data.save;

import com.indigo.utils.Log;
import com.aldavio.audittrail.AuditTrailEnabled;
import com.aldavio.audittrail.handler.AuditTrailHandlerFactory;
import com.aldavio.library.util.AbstractService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service used to save audit trail data in the database.
 */
public class AuditTrailDataWriterService extends AbstractService
{
    /**
     * Database handler.
     */
    private final IAuditTrailDatabaseHandler atDBHandler;

    /**
     * Executor service.
     */
    private ExecutorService executorService;

    // Service constants (name, description, type)
    public static final String CLASS_NAME = AuditTrailDataWriterService.class.getSimpleName();
    private static final String DESCRIPTION = "Service used to save audit trail data in the database";
    private static final String STARTUP_TYPE = "Automatic";

    /**
     * Constructor.
     * 
     * @param serviceName
     *            Service name.
     * @param description
     *            Service description.
     * @param startupType
     *            The way the service should be started (automatically or manually).
     */
    public AuditTrailDataWriterService(String serviceName, String description, String startupType)
    {
        super(serviceName, description, startupType);

        // The handler is fetched once, at construction; if it is null, both start and stop do
        // nothing.
        atDBHandler = ATDatabaseHandlerFactory.getAuditTrailDatabaseHandler();
    }

    /**
     * Default constructor, using the default name, description and startup type.
     */
    public AuditTrailDataWriterService()
    {
        this(CLASS_NAME, DESCRIPTION, STARTUP_TYPE);
    }

    public void start() throws Exception
    {
        // When audit trail is disabled or there is no handler, no executor is created and
        // executorService stays null.
        if (AuditTrailEnabled.isAuditTrailEnabled() && atDBHandler != null)
        {
            // Creating Handler instance to subscribe events
            AuditTrailHandlerFactory.getHandler();

            // The handler is started on its own thread, so start returns without waiting for it.
            executorService = Executors.newSingleThreadExecutor();

            // Starting the Database Handler thread
            executorService.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    // Throwable is caught and logged here because the Future from submit is
                    // discarded, so any failure would otherwise go unseen.
                    try
                    {
                        atDBHandler.start();
                    }
                    catch (Throwable e)
                    {
                        Log.error(CLASS_NAME, "start", "Error starting the database handler.", e);
                    }
                }
            });
        }
    }

    public void stop() throws Exception
    {
        if (atDBHandler != null)
        {
            try
            {
                // This also runs when start did nothing (audit trail disabled), so the handler's
                // stop must tolerate never having been started.
                atDBHandler.stop();
            }
            catch (Throwable e)
            {
                Log.error(CLASS_NAME, "Error stoping the database handler", e);
            }

            // The executor only exists if the service was actually started
            if (executorService != null)
            {
                // shutdown lets an already submitted start task finish rather than interrupting
                // it.
                executorService.shutdown();
            }
        }
    }
}
