package com.aldavio.audittrail.data.save;

/**
 * Interface that must be implemented by any class to handle audit trail data using a database. 
 */
public interface IAuditTrailDatabaseHandler
{
    /**
     * Starts the handler.
     * @throws Throwable
     */
    void start() throws Throwable;
    
    /**
     * Stops the handler
     * @throws Throwable
     */
    void stop() throws Throwable;
}
