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
		// Returns null while audit trail is disabled. The instance is stored before connect(), so
		// if connect() throws, later calls return it without retrying.
		if(AuditTrailEnabled.isAuditTrailEnabled() && dataRetriever == null) {
			dataRetriever = new AuditTrailDataRetriever();	
			dataRetriever.connect();
		}
		
		return dataRetriever;
	}

}
