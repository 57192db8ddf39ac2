package com.aldavio.audittrail.backup;

import com.aldavio.audittrail.AuditTrailEnabled;
import com.aldavio.base.AldavioProcess;

/**
 * This class is responsible to create an instance of a class, which will be used to save Audit Trail related data
 * in case of any failures occur during sending the audit details to the real storage.
 * 
 * 
 */
public class ATBackupHandlerFactory {

	private static IAuditTrailBackupHandler backupHandler;

	/**
	 * This method will be responsible for providing a singleton instance which will be used to backup audit trail 
	 * messages.
	 *  
	 * @return
	 * returns instance of {@link IAuditTrailBackupHandler} which will be used to backup audit trail messages
	 */
	public static synchronized IAuditTrailBackupHandler getBackupHandler(){
		// Returns null when audit trail is disabled or the process is neither a client nor a
		// faceless client, so callers must check for null.
		if (AuditTrailEnabled.isAuditTrailEnabled()){
			// Created once and cached; the method is synchronized so concurrent first calls share
			// a single instance.
			if (backupHandler == null){
				if (AldavioProcess.getInstance().isClient() || AldavioProcess.getInstance().isFaceLessClient()){
					backupHandler = new AuditTrailBackupHandler();
				}
			}
		}
		return backupHandler;
	}
	
	
}
