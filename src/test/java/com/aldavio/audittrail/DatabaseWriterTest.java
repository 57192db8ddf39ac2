/*
 * In a strategy server process, writes audit lines into two timestamp-named files in the server
 * folder. It checks that the database writer saves them and records a per-process pointer made of
 * a file name and a byte offset. The ordered tests share the database, the files and one static
 * handler, and each new handler stops the previous one. Together they show the writer going on
 * from the stored pointer, rolling over to the next file by name, retrying a failed save, removing
 * old files daily, and starting at the oldest file when the stored name is blank. The row count
 * builds up across the tests from two to seven.
 */
package com.aldavio.audittrail;

import static com.aldavio.audittrail.TestSupport.await;
import static com.aldavio.audittrail.TestSupport.count;
import static com.aldavio.audittrail.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.data.save.ATDatabaseHandler;
import com.aldavio.audittrail.data.save.AuditTrailDataWriterService;
import com.aldavio.audittrail.utils.AuditTrailConstants;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The database writer saves a server's audit files into PostgreSQL (a strategy server JVM). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatabaseWriterTest {

	private static Path dir;
	private static Path first;
	private static Path second;
	private static ATDatabaseHandler handler;

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.startProcess("STRATEGY_SERVER");
		AuditTrailConfigManager.getInstance().getStoredConfiguration().setBatchSize(1);
		TestSupport.clearDatabase();
		dir = Files.createDirectories(Path.of(AuditTrailConstants.AT_DIR_SERVER));
		first = dir.resolve("auditTrail_20260101000000.log");
		second = dir.resolve("auditTrail_20260102000000.log");
	}

	private static void append(Path file, String... messages) throws Exception {
		for (String message : messages) {
			// A message prefixed "raw:" is written as given, minus the prefix, so a test can write
			// a malformed line. Any other message becomes a full formatted record with a fixed
			// user, type, subtype, subsystem and reference.
			String line = message.startsWith("raw:") ? message.substring(4)
					: new ATMessage(System.currentTimeMillis(), System.currentTimeMillis(), "writer", AuditType.SYSTEM,
							AuditSubtype.ARCHIVING, "Archiver", "BK=B1", message, null).getFormattedMessage();
			// Each line is appended with the platform line separator, and the file is created on
			// first use.
			Files.writeString(file, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}

	private static List<Object> filePointer() throws Exception {
		try (Connection connection = TestSupport.db();
				ResultSet row = connection.createStatement().executeQuery("SELECT file_name, file_pointer FROM pw_audit_filepointer WHERE process_code = 'SS'")) {
			return row.next() ? List.of(row.getString(1), row.getLong(2)) : List.of();
		}
	}

	/** A handler of its own, started as the writer service starts one, after the earlier one stopped. */
	private static void startHandler(boolean dailyRemovalDue) throws Throwable {
		// The earlier handler is stopped first, so only one handler reads the files at a time.
		if (handler != null) {
			handler.stop();
		}
		handler = new ATDatabaseHandler();
		if (dailyRemovalDue) {
			// Setting the private last-removal time to zero by reflection makes the daily removal
			// overdue, so the new handler runs it at once.
			Field lastDelete = ATDatabaseHandler.class.getDeclaredField("lastATFileDeleteTime");
			lastDelete.setAccessible(true);
			lastDelete.set(handler, 0L);
		}
		ATDatabaseHandler started = handler;
		// start runs on its own daemon thread, so the test can go on polling the database and the
		// thread cannot keep the JVM alive.
		Thread thread = new Thread(() -> {
			try {
				started.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	@Test
	@Order(1)
	void writerServiceSavesAuditFileLinesWithTheirFilePointer() throws Exception {
		append(first, "row one", "row two");
		AuditTrailDataWriterService service = new AuditTrailDataWriterService();
		service.start();

		await(() -> count("message LIKE 'row %'") == 2, 20);
		// After two rows are saved, the pointer equals the file's size, which is the byte offset
		// just past the last saved line.
		assertEquals(List.of(first.toString(), Files.size(first)), filePointer());
		try (Connection connection = TestSupport.db();
				ResultSet row = connection.createStatement().executeQuery(
						"SELECT user_id, audit_type, audit_subtype, sub_system, reference, parent, utc_time FROM pw_audits ORDER BY audit_key LIMIT 1")) {
			row.next();
			assertEquals(List.of("writer", "System", "Archiving", "Archiver", "BK=B1"),
					List.of(row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5)));
			assertEquals(null, row.getString(6));
			// utc_time must be within one minute of the current clock.
			assertTrue(Math.abs(row.getTimestamp(7).getTime() - System.currentTimeMillis()) < 60_000);
		}
		service.stop();
	}

	@Test
	@Order(2)
	void restartedWriterGoesOnFromTheStoredPointer() throws Throwable {
		append(first, "row three");
		startHandler(false);

		// Only the appended row is saved, bringing the total to 3 rather than 5, so the new
		// handler starts from the stored pointer and not from the start of the file.
		await(() -> count("message = 'row three'") == 1, 20);
		assertEquals(3, count("true"));
		assertEquals(List.of(first.toString(), Files.size(first)), filePointer());
	}

	@Test
	@Order(3)
	void writerRollsOverToTheNextFileByNameAndSkipsShortLines() throws Exception {
		// The middle line has only two fields and is skipped, so the total rises by two to five
		// and the pointer moves to the second file's size.
		append(second, "row four", "raw:too" + AuditTrailConstants.DELIMITER + "few fields", "row five");

		await(() -> count("message = 'row five'") == 1, 30);
		assertEquals(5, count("true"));
		assertEquals(List.of(second.toString(), Files.size(second)), filePointer());
	}

	@Test
	@Order(4)
	void failedSaveIsRetriedUntilItSucceeds() throws Throwable {
		// While the table is renamed, saves fail for about 1.5 seconds. Once the name is back, the
		// row appears exactly once and the total reaches six.
		sql("ALTER TABLE pw_audits RENAME TO pw_audits_away");
		try {
			append(second, "row six");
			startHandler(false);
			Thread.sleep(1500);
		} finally {
			sql("ALTER TABLE pw_audits_away RENAME TO pw_audits");
		}
		await(() -> count("message = 'row six'") == 1, 20);
		assertEquals(6, count("true"));
	}

	@Test
	@Order(5)
	void dailyRemovalDeletesOldFilesBeforeTheOneBeingRead() throws Throwable {
		// All four files are made eight days old. Only "older" and "first", whose names sort
		// before "second", the file being read, are deleted. "second" and the later-named "newer"
		// are kept although they are just as old.
		Path older = Files.writeString(dir.resolve("auditTrail_20251231000000.log"), "");
		Path newer = Files.writeString(dir.resolve("auditTrail_20270101000000.log"), "");
		long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
		for (Path file : List.of(older, first, second, newer)) {
			assertTrue(file.toFile().setLastModified(eightDaysAgo));
		}
		startHandler(true);

		await(() -> !older.toFile().exists() && !first.toFile().exists(), 20);
		assertTrue(second.toFile().exists());
		assertTrue(newer.toFile().exists());
		assertFalse(new File(dir.toFile(), "auditTrail_20251231000000.log").exists());
		handler.stop();
	}

	@Test
	@Order(6)
	void storedPointerWithoutAFileNameStartsAtTheOldestFile() throws Throwable {
		// Exactly one pointer row is given a blank name. After the previous test's removal,
		// "second" is the oldest file left, and the row appended to it must still be saved.
		try (Connection connection = TestSupport.db(); PreparedStatement blank = connection
				.prepareStatement("UPDATE pw_audit_filepointer SET file_name = ? WHERE process_code = ?")) {
			blank.setString(1, "");
			blank.setString(2, "SS");
			assertEquals(1, blank.executeUpdate());
		}
		append(second, "row seven");
		startHandler(false);

		await(() -> count("message = 'row seven'") == 1, 20);
		handler.stop();
	}
}
