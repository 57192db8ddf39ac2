package com.aldavio.audittrail.search;

import com.aldavio.audittrail.AuditTrailEnabled;

/**
 * Factory class to create Audit Trail Data Retriever.
 *
 */
public class AuditTrailDataRetrieverFactory {
	
	private static IAuditTrailDataRetriever dataRetriever;
	
	/**
	 * This method creates a singleton AuditTrailDataRetriever obj
	 * which is connected to the DB.
	 * 
	 */
	public synchronized static IAuditTrailDataRetriever getDataRetriever() throws Exception {
		// Returns null while audit trail is disabled. The instance is stored only after connect()
		// succeeded, so if connect() throws, a later call tries again.
		if(AuditTrailEnabled.isAuditTrailEnabled() && dataRetriever == null) {
			IAuditTrailDataRetriever retriever = new AuditTrailDataRetriever();	
			retriever.connect();
			dataRetriever = retriever;
		}
		
		return dataRetriever;
	}

}
