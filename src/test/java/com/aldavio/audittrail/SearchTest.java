/*
 * Checks the audit search in a client JVM: the AuditTableSearchGUI window, the
 * AuditTrailSearchParameters panel, the parameter-string formatter and direct retriever queries.
 * Setup inserts 25 PAGER rows and one row each for alice and bob. Every Swing call goes through
 * onEdt. Because searches and page fetches finish in the background, the tests poll with await on
 * the table contents or on the "Complete" label. The tests share these rows, so each assertion
 * narrows by user, subtype or message. Only the connection-limit test has an @Order, so it runs
 * first.
 */
package com.aldavio.audittrail;

import static com.aldavio.audittrail.TestSupport.await;
import static com.aldavio.audittrail.TestSupport.button;
import static com.aldavio.audittrail.TestSupport.column;
import static com.aldavio.audittrail.TestSupport.find;
import static com.aldavio.audittrail.TestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.gui.AuditTableSearchGUI;
import com.aldavio.audittrail.gui.AuditTrailSearchParameters;
import com.aldavio.audittrail.search.AuditTrailDataRetrieverFactory;
import com.aldavio.audittrail.search.AuditTrailQueryBean;
import com.aldavio.audittrail.search.Operator;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.grid.SortableTable;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The search window finds and pages audit records in PostgreSQL (a client JVM, under Xvfb). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SearchTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600_000L;

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.startProcess("CLIENT");
		AuditTrailConfigManager.getInstance().getStoredConfiguration();
		TestSupport.clearDatabase();
		// Row i of the PAGER rows is stamped i seconds after one hour ago. Ordered by time, "page
		// 1" comes first and "page 25" last. alice's message is built with chr(39), a single
		// quote, and also holds a colon, a comma and a parenthesis. bob is the only row with a
		// non-null parent.
		TestSupport.sql("INSERT INTO pw_audits (utc_time, local_time, user_id, audit_type, audit_subtype, sub_system, message) "
				+ "SELECT t, t, 'PAGER', 'User', 'Trade', 'Client', 'page ' || i FROM "
				+ "(SELECT i, (now() AT TIME ZONE 'UTC') - interval '1 hour' + i * interval '1 second' AS t "
				+ "FROM generate_series(1, 25) i) s",
				"INSERT INTO pw_audits (utc_time, local_time, user_id, audit_type, audit_subtype, sub_system, reference, message, parent) VALUES "
				+ "((now() AT TIME ZONE 'UTC') - interval '30 minutes', now(), 'alice', 'User', 'Trade', 'Client', 'OT=T1', "
				+ "'it' || chr(39) || ' || chr(39) || ' || chr(39) || 's a:b,c)', NULL), "
				+ "((now() AT TIME ZONE 'UTC') - interval '20 minutes', now(), 'bob', 'System', 'Alert', 'Basket Server', 'BK=B1', 'other', 'BK=B0')");
	}

	/** A search window whose start date lies before the records. */
	private static AuditTableSearchGUI window() throws Exception {
		return onEdt(() -> {
			JFrame frame = new JFrame("search");
			AuditTableSearchGUI gui = new AuditTableSearchGUI(frame);
			frame.add(gui);
			frame.pack();
			// This moves the first date box, the start date, three hours back. The range then
			// covers the rows 1 hour, 30 minutes and 20 minutes old.
			find(gui, DateExComboBox.class).get(0).setDate(new Date(System.currentTimeMillis() - 3 * HOUR));
			return gui;
		});
	}

	/** Whether the last search or page fetch has finished. */
	private static boolean done(AuditTableSearchGUI gui) throws Exception {
		return onEdt(() -> find(gui, JLabel.class).stream().anyMatch(label -> "Complete".equals(label.getText())));
	}

	private static void searchUser(AuditTableSearchGUI gui, String user) throws Exception {
		onEdt(() -> {
			// The user ID field is identified as the text field that is 15 columns wide.
			find(gui, JTextField.class).stream().filter(field -> field.getColumns() == 15).findFirst().orElseThrow()
					.setText(user);
			button(gui, "Submit").doClick();
			return null;
		});
	}

	@Test
	void panelSearchFillsTheTableFromTheDatabase() throws Exception {
		AuditTableSearchGUI gui = window();
		searchUser(gui, "alice");

		// Column 2 holds the user ID. The search completes asynchronously, so the test waits for
		// the column rather than asserting at once.
		await(() -> column(gui, 2).equals(List.of("alice")), 20);
		onEdt(() -> {
			// This renders the first cell through a plain JTable over the same model. The test
			// checks only that this does not throw.
			JTable plain = new JTable(find(gui, SortableTable.class).get(0).getModel());
			return plain.prepareRenderer(plain.getCellRenderer(0, 0), 0, 0);
		});
		// The stored reference "OT=T1" is shown as "T1" in column 6.
		assertEquals(List.of("T1"), column(gui, 6));
		assertEquals(List.of("it's a:b,c)"), column(gui, 7));
		// Export becomes enabled after the results arrive, so it is awaited.
		await(() -> onEdt(() -> button(gui, "Export").isEnabled()), 10);
	}

	@Test
	void pagesAreFetchedAheadForNextAndKeptForPrevious() throws Exception {
		AuditTableSearchGUI gui = window();
		onEdt(() -> {
			// The rows-per-page box is identified by its first item, 10.
			JComboBox<?> rows = find(gui, JComboBox.class).stream().filter(c -> Integer.valueOf(10).equals(c.getItemAt(0)))
					.findFirst().orElseThrow();
			rows.setSelectedItem(10);
			return null;
		});
		searchUser(gui, "PAGER");
		await(() -> done(gui), 20);
		// At 10 rows per page, the 25 PAGER rows fill pages of 10, 10 and 5.
		assertEquals(10, column(gui, 7).size());
		assertEquals("page 1", column(gui, 7).get(0));
		assertTrue(onEdt(() -> button(gui, "Next").isEnabled()));
		assertFalse(onEdt(() -> button(gui, "Previous").isEnabled()));

		// Within the same event-thread task as the click, both Next and Previous are already
		// disabled while the page is fetched.
		assertFalse(onEdt(() -> {
			button(gui, "Next").doClick();
			return button(gui, "Next").isEnabled() || button(gui, "Previous").isEnabled();
		}));
		await(() -> done(gui), 20);
		assertEquals("page 11", column(gui, 7).get(0));
		assertTrue(onEdt(() -> button(gui, "Next").isEnabled()));
		onEdt(() -> { button(gui, "Next").doClick(); return null; });
		await(() -> done(gui), 20);
		// The last page holds the remaining 5 rows, and Next turns off there.
		assertEquals(List.of("page 21", "page 22", "page 23", "page 24", "page 25"), column(gui, 7));
		assertFalse(onEdt(() -> button(gui, "Next").isEnabled()));
		assertTrue(onEdt(() -> button(gui, "Previous").isEnabled()));

		onEdt(() -> { button(gui, "Previous").doClick(); return null; });
		await(() -> column(gui, 7).get(0).equals("page 11"), 20);
	}

	@Test
	void customQueryJoinsItsColumnsWithTheChosenOperator() throws Exception {
		AuditTableSearchGUI gui = window();
		Map<String, Map<Operator, List<String>>> terms = new LinkedHashMap<>();
		terms.put("UserID", Map.of(Operator.EQUAL_TO, List.of("alice")));
		terms.put("AuditSubtype", Map.of(Operator.EQUAL_TO, List.of("Alert")));
		// The OR join matches alice by user and bob by the Alert subtype. The PAGER rows are Trade
		// and are left out.
		onEdt(() -> { gui.customQuery(terms, "OR"); return null; });

		// alice comes before bob because her row is ten minutes older.
		await(() -> column(gui, 2).equals(List.of("alice", "bob")), 20);
	}

	@Test
	void customQueryTakesAtMostThreeColumns() throws Exception {
		onEdt(() -> {
			AuditTrailSearchParameters parameters = new AuditTrailSearchParameters(true);
			JComboBox<?> columns = find(parameters, JComboBox.class).stream()
					.filter(c -> "User ID".equals(c.getItemAt(0))).findFirst().orElseThrow();
			find(parameters, JTextField.class).stream().filter(field -> field.getColumns() == 15).findFirst()
					.orElseThrow().setText("o'brien");
			// The quote in o'brien is doubled in the query text, and the term is wrapped in
			// parentheses.
			assertEquals("(UserID = 'o''brien')", parameters.queryData());
			// Each queryData call records the currently chosen column, with its value left as it
			// is, until three columns are held.
			for (String name : List.of("Audit Type", "SubSystem")) {
				columns.setSelectedItem(name);
				assertTrue(parameters.allowAdditionalColumnsForSearch());
				parameters.queryData();
			}
			// A fourth column, Action, is refused. Choosing User ID again is allowed, since that
			// column is already one of the three.
			columns.setSelectedItem("Action");
			assertFalse(parameters.allowAdditionalColumnsForSearch());
			columns.setSelectedItem("User ID");
			assertTrue(parameters.allowAdditionalColumnsForSearch());
			assertEquals(Map.of("UserID", Map.of(Operator.EQUAL_TO, List.of("o'brien")), "AuditType",
					Map.of(Operator.EQUAL_TO, List.of("User")), "SubSystem",
					Map.of(Operator.EQUAL_TO, List.of("Basket Server"))), parameters.getColumnNameToValues());
			return null;
		});
	}

	@Test
	void startDateMustComeBeforeTheEndDate() throws Exception {
		onEdt(() -> {
			AuditTrailSearchParameters parameters = new AuditTrailSearchParameters();
			List<DateExComboBox> dates = find(parameters, DateExComboBox.class);
			// A fresh panel starts with equal start and end dates.
			assertEquals("Start date cannot be the same as end date.", parameters.validateTime());
			dates.get(0).setDate(new Date(dates.get(1).getDate().getTime() + HOUR));
			assertEquals("Start date cannot be after end date.", parameters.validateTime());
			// A start one hour before the end gives null, meaning the range is valid.
			dates.get(0).setDate(new Date(dates.get(1).getDate().getTime() - HOUR));
			assertNull(parameters.validateTime());
			return null;
		});
	}

	@Test
	void eachOperatorGivesItsParameterString() {
		Map<Operator, List<String>> terms = new LinkedHashMap<>();
		terms.put(Operator.EQUAL_TO, List.of("a", "o'b"));
		terms.put(Operator.NOT_EQUAL_TO, List.of("x"));
		terms.put(Operator.LIKE, List.of("%y%"));
		terms.put(Operator.IS_NOT_NULL, null);
		// Each value is upper-cased and wrapped in doubled quotes, and a quote inside a value
		// becomes four quotes. EQUAL_TO becomes IN and NOT_EQUAL_TO becomes NOT IN. IS_NOT_NULL
		// takes no values. Entries are joined with colons in map order, and a null map gives an
		// empty string.
		assertEquals("IN(''A'',''O''''B''):NOT IN(''X''):LIKE(''%Y%''):IS NOT NULL",
				AuditTrailUtils.getSearchParameterInDBFormat(terms));
		assertEquals("", AuditTrailUtils.getSearchParameterInDBFormat(null));
	}

	/**
	 * Builds an AND query over the last three hours in UTC with one column term and asks the
	 * retriever directly. It returns the distinct user IDs in result order.
	 */
	private static List<String> users(String column, Operator operator, String... values) throws Exception {
		AuditTrailQueryBean bean = new AuditTrailQueryBean();
		bean.setLogicalOperator("AND");
		bean.setUTC(true);
		bean.setStartDate(AuditTrailUtils.getFormattedUTCTime(System.currentTimeMillis() - 3 * HOUR));
		bean.setEndDate(AuditTrailUtils.getFormattedUTCTime(System.currentTimeMillis()));
		bean.setColumnNameToValues(Map.of(column, operator == Operator.IS_NOT_NULL ? Map.of(operator, List.of())
				: Map.of(operator, List.of(values))));
		// A batch of 100 exceeds the 27 rows inserted, so a single call returns every match.
		bean.setBatchSize(100);
		bean.setIndex(1);
		return AuditTrailDataRetrieverFactory.getDataRetriever().getData(bean).stream().map(ATMessage::getUserID)
				.distinct().toList();
	}

	@Test
	@Order(1)
	void searchConnectsOnceTheDatabaseIsReachableAgain() throws Exception {
		try (Connection connection = TestSupport.db(); Statement statement = connection.createStatement()) {
			// A limit of 0 blocks new connections to pw_audit. This already open connection can
			// still reset the limit to -1, which means no limit.
			statement.execute("ALTER DATABASE pw_audit CONNECTION LIMIT 0");
			try {
				assertThrows(Exception.class, AuditTrailDataRetrieverFactory::getDataRetriever);
			} finally {
				statement.execute("ALTER DATABASE pw_audit CONNECTION LIMIT -1");
			}
		}
		// Once connections are allowed again, the same factory call succeeds.
		assertEquals(List.of("alice"), users("UserID", Operator.EQUAL_TO, "alice"));
	}

	@Test
	void searchFunctionMatchesEachOperatorAndReportsErrors() throws Exception {
		assertEquals(List.of("alice"), users("Reference", Operator.EQUAL_TO, "OT=T1"));
		// NOT_EQUAL_TO with two values excludes both of them, which leaves only bob.
		assertEquals(List.of("bob"), users("UserID", Operator.NOT_EQUAL_TO, "alice", "PAGER"));
		// The LIKE pattern is the tail of alice's stored message, quotes included.
		assertEquals(List.of("alice"), users("Action", Operator.LIKE, "%' || chr(39) || 's a:b,c)"));
		// bob's row is the only one with a parent.
		assertEquals(List.of("bob"), users("Parent", Operator.IS_NOT_NULL));

		AuditTrailQueryBean broken = new AuditTrailQueryBean();
		broken.setLogicalOperator("AND");
		broken.setUTC(true);
		// Dates that cannot be parsed must surface from getData as a RuntimeException.
		broken.setStartDate("not a date");
		broken.setEndDate("either");
		broken.setColumnNameToValues(Map.of());
		broken.setBatchSize(10);
		broken.setIndex(1);
		assertThrows(RuntimeException.class, () -> AuditTrailDataRetrieverFactory.getDataRetriever().getData(broken));
	}
}
