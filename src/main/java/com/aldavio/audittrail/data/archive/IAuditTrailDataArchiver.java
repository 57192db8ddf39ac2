package com.aldavio.audittrail.data.archive;

/**
 * An interface for AuditTrailData tables offline archive and
 * un-archive
 * 
 *
 */
public interface IAuditTrailDataArchiver {

    /**
     * Moves AuditTrailData tables offline.
     */
    public void archive();
    
    /**
     * Reverses archive, bringing the archived tables back.
     */
    public void unArchive();
}
