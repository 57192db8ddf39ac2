/*
 * Runs as a strategy server process with batch size one and reads records back from the server
 * audit folder, splitting each line on the delimiter. The tests cover the field layout, argument
 * checks, registered loggers, message formatting and encoding, reference prefixes chosen by object
 * class, recovery after the folder cannot be opened, and a child process that logs and then exits.
 * The single Order(1) test runs first, so its folder swap happens before any other test writes.
 * The remaining tests run in an order JUnit leaves unspecified, so each one searches only for its
 * own unique message.
 */
package com.aldavio.audittrail;

import static com.aldavio.audittrail.TestSupport.awaitLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.data.SubSystem;
import com.aldavio.audittrail.utils.AuditTrailConstants;
import com.indigo.base.Basket;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.Ticket;
import com.indigo.message.Execution;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Audit records logged on a server process reach its audit file (a strategy server JVM). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AuditTrailLoggerTest {

	private static String serverDir;

	@BeforeAll
	static void startStrategyServer() throws Exception {
		TestSupport.startProcess("STRATEGY_SERVER");
		// Setting batch size one on the loaded settings makes each log call a batch of its own, so
		// awaitLine sees a record soon after it is logged.
		AuditTrailConfigManager.getInstance().getStoredConfiguration().setBatchSize(1);
		serverDir = AuditTrailConstants.AT_DIR_SERVER;
	}

	private static List<String> fields(String line) {
		// The -1 limit keeps trailing empty fields. The expected lists below rely on this, since a
		// record's last field can be an empty string.
		return Arrays.asList(line.split(AuditTrailConstants.DELIMITER, -1));
	}

	@Test
	void loggedRecordReachesTheServerAuditFile() throws Exception {
		AuditTrailLogger.log("alice", AuditType.USER, AuditSubtype.TRADE, SubSystem.OMS_INTEGRATION,
				new Ticket("T7", true), new Basket("B1"), "Sent %d shares of %s", 100, "IBM");

		List<String> fields = fields(awaitLine(serverDir, "Sent 100 shares of IBM"));
		// Field 0 must be eight digits, a dash, then hours, minutes and seconds with three
		// millisecond digits, and field 1 must equal it.
		assertTrue(fields.get(0).matches("\\d{8}-\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"), fields.get(0));
		assertEquals(fields.get(0), fields.get(1));
		// Fields 2 to 9 hold, in order: the user; the type, subtype and subsystem display names;
		// the reference, which gets OT= for a ticket built with true; the formatted message; the
		// parent, which gets BK= for a Basket; and an empty last field.
		assertEquals(List.of("alice", "User", "Trade", "OMS Integration", "OT=T7", "Sent 100 shares of IBM", "BK=B1", ""),
				fields.subList(2, 10));
	}

	@Test
	@Order(1)
	void batchAfterTheAuditFileCouldNotBeOpenedOpensItAgain() throws Exception {
		// A plain file is written where the server folder should be, so the first log call cannot
		// open its audit file. After a second that file is replaced by a real folder, and the next
		// record must still arrive, which shows the open is tried again on a later batch.
		Path folder = Path.of(serverDir);
		Files.createDirectories(folder.getParent());
		Files.writeString(folder, "not a folder");
		AuditTrailLogger.log(AuditType.USER, AuditSubtype.TRADE, SubSystem.CLIENT, null, null, "no file to open");
		Thread.sleep(1000);
		Files.delete(folder);
		Files.createDirectories(folder);

		AuditTrailLogger.log(AuditType.USER, AuditSubtype.TRADE, SubSystem.CLIENT, null, null, "folder is back");
		awaitLine(serverDir, "folder is back");
	}

	@Test
	void argumentsAreChecked() {
		// Each call must throw: a blank user id, a blank message, a null subtype, a blank
		// subsystem name, a blank logger id, and a null type. Further down, getLogger with a blank
		// id and a logger's log with an empty message must throw too.
		assertThrows(IllegalArgumentException.class, () -> AuditTrailLogger.log(" ", AuditType.USER,
				AuditSubtype.TRADE, SubSystem.CLIENT, null, null, "message"));
		assertThrows(IllegalArgumentException.class, () -> AuditTrailLogger.log(AuditType.USER,
				AuditSubtype.TRADE, SubSystem.CLIENT, null, null, " "));
		assertThrows(IllegalArgumentException.class, () -> AuditTrailLogger.log(AuditType.USER, null,
				SubSystem.CLIENT, null, null, "message"));
		assertThrows(IllegalArgumentException.class, () -> AuditTrailLogger.log(AuditType.USER,
				AuditSubtype.TRADE, " ", null, null, "message"));
		assertThrows(IllegalArgumentException.class, () -> AuditTrailLogger.createLogger(" ", AuditType.USER,
				AuditSubtype.TRADE, SubSystem.CLIENT));
		assertThrows(IllegalArgumentException.class, () -> AuditTrailLogger.createLogger(null,
				AuditSubtype.TRADE, "OMS"));
		assertThrows(IllegalArgumentException.class, () -> AuditTrailLogger.getLogger(" "));
		AuditTrailLogger logger = AuditTrailLogger.createLogger(AuditType.SYSTEM, AuditSubtype.ALERT, SubSystem.SOR);
		assertThrows(IllegalArgumentException.class, () -> logger.log(null, null, ""));
	}

	@Test
	void registeredLoggerIsFoundByItsIdAndLogsWithItsSettings() throws Exception {
		// A logger created with an id is registered under that id. getLogger returns the same
		// instance, an unknown id gives null, and creating a second logger with the same id throws
		// even when its settings differ.
		AuditTrailLogger logger = AuditTrailLogger.createLogger("router", AuditType.SYSTEM, AuditSubtype.ROUTING,
				SubSystem.SOR);
		assertSame(logger, AuditTrailLogger.getLogger("router"));
		assertNull(AuditTrailLogger.getLogger("never registered"));
		IllegalArgumentException duplicate = assertThrows(IllegalArgumentException.class,
				() -> AuditTrailLogger.createLogger("router", AuditType.USER, AuditSubtype.TRADE, "Other"));
		assertEquals("Logger with the passed ID already exists", duplicate.getMessage());

		AuditTrailLogger.getLogger("router").log("route-1", null, "Routed to %s", "NYSE");
		// The record takes its type, subtype and subsystem from the logger and uses "tester" as
		// the user because none was given. The string reference is written unchanged and the
		// parent field is empty.
		assertEquals(List.of("tester", "System", "Routing", "Smart Order Routing", "route-1", "Routed to NYSE", ""),
				fields(awaitLine(serverDir, "Routed to NYSE")).subList(2, 9));
	}

	@Test
	void messageIsFormattedOnlyWithParameters() throws Exception {
		AuditTrailLogger logger = AuditTrailLogger.createLogger(AuditType.USER, AuditSubtype.ALERT, "Desk");
		// Without parameters the message is written verbatim, so a lone % and %s stay as they are.
		// With parameters it goes through formatting, where %% gives one %. For example, "Limit at
		// %d%% of %s" with 75 and "notional" becomes "Limit at 75% of notional".
		logger.log(null, null, "Limit at 50% of %s kept verbatim");
		logger.log(null, null, "Limit at %d%% of %s", 75, "notional");
		assertEquals("Limit at 50% of %s kept verbatim", fields(awaitLine(serverDir, "kept verbatim")).get(7));
		assertEquals("Limit at 75% of notional", fields(awaitLine(serverDir, "Limit at 75%")).get(7));
	}

	@Test
	void referencesAndParentsAreTypedByTheirObject() throws Exception {
		// Reference and parent prefixes depend on the object's class: a BasketSymbolStatus gives
		// BS=B2-:-IBM, a Basket gives BK=, a Ticket gives IT= when built with false and OT= when
		// built with true, and an Execution gives OE=. A plain string parent is written unchanged.
		Basket basket = new Basket("B2");
		AuditTrailLogger.log(AuditType.USER, AuditSubtype.BASKET_SETUP, SubSystem.CLIENT,
				new BasketSymbolStatus(basket, "IBM"), basket, "bss reference");
		AuditTrailLogger.log(AuditType.USER, AuditSubtype.TRADE, SubSystem.CLIENT, new Ticket("T8", false),
				new Ticket("T9", true), "inbound ticket reference");
		AuditTrailLogger.log(AuditType.USER, AuditSubtype.TRADE, SubSystem.CLIENT, new Execution("E1"),
				"free text parent", "execution reference");

		List<String> bss = fields(awaitLine(serverDir, "bss reference"));
		assertEquals(List.of("BS=B2-:-IBM", "BK=B2"), List.of(bss.get(6), bss.get(8)));
		List<String> ticket = fields(awaitLine(serverDir, "inbound ticket reference"));
		assertEquals(List.of("IT=T8", "OT=T9"), List.of(ticket.get(6), ticket.get(8)));
		List<String> execution = fields(awaitLine(serverDir, "execution reference"));
		assertEquals(List.of("OE=E1", "free text parent"), List.of(execution.get(6), execution.get(8)));
	}

	@Test
	void messageLineBreaksAndQuotesAreEncodedAndLongMessagesCut() throws Exception {
		AuditTrailLogger.log(AuditType.USER, AuditSubtype.TRADE, SubSystem.CLIENT, null, null,
				"first\r\nsecond\nit's done");
		// Both "\r\n" and a lone "\n" become ' || chr(10) || chr(13) || ', and an apostrophe
		// becomes ' || chr(39) || '. For example, "it's" is written as it' || chr(39) || 's.
		assertEquals("first' || chr(10) || chr(13) || 'second' || chr(10) || chr(13) || 'it' || chr(39) || 's done",
				fields(awaitLine(serverDir, "first'")).get(7));

		AuditTrailLogger.log(AuditType.USER, AuditSubtype.TRADE, SubSystem.CLIENT, null, null,
				"long" + "x".repeat(4996));
		String cut = fields(awaitLine(serverDir, "longxxx")).get(7);
		assertEquals(4000, cut.length());
		assertTrue(cut.endsWith("xTRUNCATED"));
	}

	@Test
	void shutdownTellsTheListenersAndWritesWhatIsLeft() throws Exception {
		// A separate trade monitor process runs ShutdownFlushMain and exits. Its output must
		// contain the TOLD marker, and the trade monitor folder must hold exactly three "before
		// exit" lines.
		Process process = TestSupport.spawn("TRADE_MONITOR", ShutdownFlushMain.class.getName());
		// All output is read to end of stream before waitFor, so the child cannot block on a full
		// output pipe.
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();

		assertTrue(output.contains(ShutdownFlushMain.TOLD), output);
		List<String> lines = TestSupport.auditLines(AuditTrailConstants.AT_DIR_TM);
		assertEquals(3, lines.stream().filter(line -> line.contains("before exit")).count(), lines.toString());
		assertTrue(Files.isDirectory(Path.of(AuditTrailConstants.AT_DIR_TM)));
	}
}
