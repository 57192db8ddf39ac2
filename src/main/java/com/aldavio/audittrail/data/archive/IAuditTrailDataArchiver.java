package com.aldavio.audittrail.data.archive;

/**
 * An interface for AuditTrailData tables offline archive and
 * un-archive
 * 
 *
 */
public interface IAuditTrailDataArchiver {

    /**
     * Per the interface's own comment, this moves AuditTrailData tables offline.
     */
    public void archive();
    
    /**
     * Reverses archive, bringing the archived tables back.
     */
    public void unArchive();
}
