package com.aldavio.audittrail.data.save;

import com.aldavio.audittrail.AuditTrailEnabled;

/**
 * Factory class for the Audit Trail Database handler.
 */
public class ATDatabaseHandlerFactory
{
    /**
     * Database handler object.
     */
    private static IAuditTrailDatabaseHandler dbHandler;

    /**
     * Gets the Database handler, creating it if necessary.
     *
     * @return the database handler.
     */
    public static synchronized IAuditTrailDatabaseHandler getAuditTrailDatabaseHandler()
    {
        // Returns null while the audit trail is disabled. Once created, the same handler is
        // returned even if the setting changes later.
        if (AuditTrailEnabled.isAuditTrailEnabled() && dbHandler == null)
        {
            dbHandler = new ATDatabaseHandler();
        }
        return dbHandler;
    }
}
