package com.aldavio.audittrail.data.purge;

import java.util.Date;

/**
 * An interface for the AuditTrail data purging. Clients can implement this
 * interface to provide their own mechanism of purging AuditTrail data
 * 
 *
 */
public interface IAuditTrailDataPurger {

    /**
     * It will purge all all the AuditTrail data from the source. 
     * 
     * @throws Exception
     */
    public void purgeAll() throws Exception;
    
    /**
     * Deletes the data including the between and including the given start and endDate. 
     * 
     * @param startDate
     * @param endDate
     * @throws Exception
     */
    public void purge(Date startDate, Date endDate) throws Exception;
    
    /**
     * Deletes the data before the given date.
     * 
     * @param beforeDate
     * @throws Exception
     */
    public void purge(Date beforeDate) throws Exception;
    
    
}
