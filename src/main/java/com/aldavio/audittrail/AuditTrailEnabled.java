/*
 * Reads the audit trail enabled flag once, at class initialization, from stored configuration;
 * missing configuration counts as enabled, and later changes go unseen.
 */
package com.aldavio.audittrail;

import com.aldavio.audittrail.config.AuditTrailConfigBean;
import com.aldavio.audittrail.config.AuditTrailConfigManager;

public final class AuditTrailEnabled {

	private static boolean isAuditTrailEnabled = true;

	static{
		AuditTrailConfigBean storedConfig = AuditTrailConfigManager.getInstance().getStoredConfiguration();
		AuditTrailEnabled.isAuditTrailEnabled = storedConfig!=null? storedConfig.isAuditTrailEnabled() : true;
	}

	public static boolean isAuditTrailEnabled(){
		return isAuditTrailEnabled;
	}
}
