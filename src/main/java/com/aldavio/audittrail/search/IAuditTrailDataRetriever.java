package com.aldavio.audittrail.search;

import com.aldavio.audittrail.data.ATMessage;

import java.util.List;

/**
 * Interface which needs to have the basic functionalities of a Data retriever.
 *
 */
public interface IAuditTrailDataRetriever {

	/**
	 * Establishes connection with the Database.
	 * 
	 */
	void connect() throws Exception;
	
	/**
	 * Disconnects from database.
	 * 
	 */
	void disconnect() throws Exception;
	
	/**
	 * Fetches Audit trail data from database based on the Search parameters set on queryBean.
	 */
	List<ATMessage> getData(AuditTrailQueryBean bean) throws Exception;
	
}
