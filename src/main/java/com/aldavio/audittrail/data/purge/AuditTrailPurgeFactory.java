/*
 * Lazily builds one AuditTrailPurger and returns that same cached instance on every later call.
 */
package com.aldavio.audittrail.data.purge;

import com.aldavio.audittrail.AuditTrailEnabled;

/**
 * The factory class for getting the Data Purger
 * 
 * 
 */

public class AuditTrailPurgeFactory {
	
    private static IAuditTrailDataPurger purger;
    
    public synchronized static IAuditTrailDataPurger getDataPurger() {
        // Returns null while audit trail is disabled and nothing has been cached yet.
        if(AuditTrailEnabled.isAuditTrailEnabled() && purger == null) {
        	purger = new AuditTrailPurger();
        }
       return purger;
    }
}
