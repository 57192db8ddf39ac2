/*
 * Checks purging in a strategy server JVM. Each test inserts rows whose utc_time lies a given
 * number of hours before now. It then sets the time unit and duration on the shared stored
 * configuration bean and starts the purger service. The assertions rely on the service purging
 * once during start(). Because the bean is fetched once and changed in place, each test sets both
 * the unit and the duration before it starts the service.
 */
package com.aldavio.audittrail;

import static com.aldavio.audittrail.TestSupport.count;
import static com.aldavio.audittrail.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.audittrail.config.AuditDataTimeUnit;
import com.aldavio.audittrail.config.AuditTrailConfigBean;
import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.data.purge.AuditTrailDataPurgerService;
import com.aldavio.audittrail.data.purge.AuditTrailPurger;

import java.lang.reflect.Constructor;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The purge service deletes the records older than the kept duration (a strategy server JVM). */
class PurgerServiceTest {

	/**
	 * This is the stored configuration object itself. The tests rely on the purger reading the
	 * unit and duration changed here.
	 */
	private static AuditTrailConfigBean config;

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.startProcess("STRATEGY_SERVER");
		config = AuditTrailConfigManager.getInstance().getStoredConfiguration();
	}

	/** One record for each age, in hours. */
	private static void recordsAged(int... hours) throws Exception {
		TestSupport.clearDatabase();
		for (int age : hours) {
			// The age goes into the message as "aged N", so assertions can pick rows by age. Both
			// time columns get the same UTC-shifted time.
			sql("INSERT INTO pw_audits (utc_time, local_time, user_id, audit_type, audit_subtype, sub_system, message) "
					+ "SELECT t, t, 'u', 'User', 'Trade', 'Client', 'aged " + age + "' FROM "
					+ "(SELECT (now() AT TIME ZONE 'UTC') - interval '" + age + " hours' AS t) s");
		}
	}

	private static AuditTrailDataPurgerService startPurger(AuditDataTimeUnit unit, int duration) throws Exception {
		config.setTimeUnit(unit);
		config.setDataDuration(duration);
		AuditTrailDataPurgerService service = new AuditTrailDataPurgerService();
		service.start();
		return service;
	}

	@Test
	void purgeServiceDeletesRecordsOlderThanTheKeptDuration() throws Exception {
		// DAYS with 2 gives a 48-hour cutoff, so the rows aged 1 and 47 hours stay and the rows
		// aged 49 and 720 hours go, leaving 2.
		recordsAged(1, 47, 49, 24 * 30);
		startPurger(AuditDataTimeUnit.DAYS, 2).stop();

		assertEquals(2, count("true"));
		assertEquals(0, count("message IN ('aged 49', 'aged 720')"));
	}

	@Test
	void cutoffFollowsTheTimeUnit() throws Exception {
		// These ages are 1, 10, 20, 60 and 400 days.
		int[] ages = { 24, 24 * 10, 24 * 20, 24 * 60, 24 * 400 };
		recordsAged(ages);
		// Two weeks is 14 days, so only the rows aged 1 and 10 days are kept.
		startPurger(AuditDataTimeUnit.WEEKS, 2).stop();
		assertEquals(2, count("true"));

		recordsAged(ages);
		// One month keeps the rows aged 1, 10 and 20 days and drops the rows aged 60 and 400 days.
		startPurger(AuditDataTimeUnit.MONTHS, 1).stop();
		assertEquals(3, count("true"));

		recordsAged(ages);
		// One year drops only the row aged 400 days.
		startPurger(AuditDataTimeUnit.YEARS, 1).stop();
		assertEquals(4, count("true"));
	}

	@Test
	void dailyRunMovesTheCutoffOneDayOn() throws Exception {
		// Both ages lie inside the 48-hour window, so the purge at start keeps both rows.
		recordsAged(12, 36);
		AuditTrailDataPurgerService service = startPurger(AuditDataTimeUnit.DAYS, 2);
		assertEquals(2, count("true"));

		// DailyPurger is an inner class whose constructor takes the enclosing service. It is
		// looked up by name, and newInstance(service) binds it to the service started above.
		// setAccessible lifts Java's access checks so the test can run it directly.
		Constructor<?> dailyPurger = Class.forName(AuditTrailDataPurgerService.class.getName() + "$DailyPurger")
				.getDeclaredConstructor(AuditTrailDataPurgerService.class);
		dailyPurger.setAccessible(true);
		((Runnable) dailyPurger.newInstance(service)).run();
		service.stop();

		// After the daily run only the row aged 12 hours remains. The row aged 36 hours now falls
		// behind the cutoff, which lies one day nearer to now.
		assertEquals(1, count("message = 'aged 12'"));
		assertEquals(1, count("true"));
	}

	@Test
	void errorTextFromTheDatabaseMakesThePurgeFail() throws Exception {
		// Renaming the table makes the purge's SQL fail. The finally block renames it back so that
		// later tests still find pw_audits.
		sql("ALTER TABLE pw_audits RENAME TO pw_audits_away");
		try {
			RuntimeException failure = assertThrows(RuntimeException.class, () -> new AuditTrailPurger().purge(new Date()));
			assertTrue(failure.getMessage().contains("pw_audits"), failure.getMessage());
		} finally {
			sql("ALTER TABLE pw_audits_away RENAME TO pw_audits");
		}
	}
}
