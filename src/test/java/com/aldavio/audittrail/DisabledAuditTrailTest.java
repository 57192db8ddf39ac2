/*
 * Checks that a strategy server JVM records, saves and purges nothing when a child JVM running the
 * example has already stored the audit trail as disabled. The setup must finish before any module
 * class is used in this JVM, so that the disabled setting is read. The single test then calls
 * every entry point: logging, the handler, shutdown listeners, the writer and purger services, the
 * retriever and the database connection.
 */
package com.aldavio.audittrail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.data.SubSystem;
import com.aldavio.audittrail.data.purge.AuditTrailDataPurgerService;
import com.aldavio.audittrail.data.save.AuditTrailDataWriterService;
import com.aldavio.audittrail.handler.AuditTrailHandlerFactory;
import com.aldavio.audittrail.search.AuditTrailDataRetrieverFactory;
import com.aldavio.audittrail.utils.AuditTrailConstants;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With the audit trail disabled in the stored settings, a server records, saves and purges nothing. */
class DisabledAuditTrailTest {

	@BeforeAll
	static void disableInAnotherProcess() throws Exception {
		// This must come first, because the spawned example takes this JVM's data folder, registry
		// port and user from the system properties set here.
		TestSupport.startProcess("STRATEGY_SERVER");
		TestSupport.runExample("", "config", "Enable Audit Trail=false");
	}

	@Test
	void disabledAuditTrailDropsRecordsAndStartsNothing() throws Exception {
		TestSupport.clearDatabase();
		TestSupport.sql("INSERT INTO pw_audits (utc_time, local_time, message) VALUES ('2000-01-01', '2000-01-01', 'old')");

		AuditTrailLogger.log(AuditType.SYSTEM, AuditSubtype.ALERT, SubSystem.CLIENT, null, null, "dropped");
		assertNull(AuditTrailHandlerFactory.getHandler());
		// While the trail is disabled, registering a shutdown listener throws instead of being
		// ignored.
		assertThrows(RuntimeException.class, () -> AuditTrailLogger.addShutdownListener(() -> { }));
		new AuditTrailDataWriterService().start();
		new AuditTrailDataPurgerService().start();
		// This gives any thread that the two services might have started time to act before the
		// checks below.
		Thread.sleep(500);

		assertFalse(new File(AuditTrailConstants.AT_DIR_SERVER).exists());
		assertEquals(1, TestSupport.count("message = 'old'"));
		assertNull(AuditTrailDataRetrieverFactory.getDataRetriever());
		IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
				AuditTrailDBConnection::getinstance);
		assertEquals("Audit Trail service is disabled.", refused.getMessage());
		// A second call is refused too, so the refusal is not a one-time result.
		assertThrows(IllegalArgumentException.class, AuditTrailDBConnection::getinstance);
	}
}
