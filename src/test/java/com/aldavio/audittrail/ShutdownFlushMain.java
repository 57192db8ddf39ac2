package com.aldavio.audittrail;

import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.data.SubSystem;

/** A process that logs fewer records than a batch, with a shutdown listener, and ends. */
public class ShutdownFlushMain {

	static final String TOLD = "shutdown listener told";

	public static void main(String[] args) {
		AuditTrailConfigManager.getInstance().getStoredConfiguration().setBatchSize(10);
		AuditTrailLogger.addShutdownListener(() -> System.out.println(TOLD));
		for (int i = 0; i < 3; i++) {
			AuditTrailLogger.log("monitor", AuditType.SYSTEM, AuditSubtype.FLAT_FILE_STATUS, SubSystem.TRADE_MONITOR,
					null, null, "before exit " + i);
		}
		System.exit(0);
	}
}
