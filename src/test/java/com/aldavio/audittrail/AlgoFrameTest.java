/*
 * Runs in a client process and seeds four audit rows straight into the database. Each test then
 * opens an audit frame through the algo utilities for a Ticket, a BasketSymbolStatus or some other
 * object, and checks which messages the table shows in column 7. A shared flag records when the
 * algorithm handed to the frame receives its stop event. The ticket test uses that flag to check
 * that closing the window stops the algorithm before the frame is disposed.
 */
package com.aldavio.audittrail;

import static com.aldavio.audittrail.TestSupport.await;
import static com.aldavio.audittrail.TestSupport.find;
import static com.aldavio.audittrail.TestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.gui.AuditTableSearchGUI;
import com.aldavio.audittrail.utils.AuditAlgoUtils;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.indigo.base.Basket;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.Ticket;
import com.indigo.neuron.client.AbstractAlgorithm;

import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An algo client opens the audit trail of a ticket or a basket symbol status (a client JVM, under Xvfb). */
class AlgoFrameTest {

	/**
	 * Set by the anonymous algorithm's onStopEvent. It is static because every frame opened by
	 * open shares it, and it is never reset between tests.
	 */
	private static final AtomicBoolean stopped = new AtomicBoolean();

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.startProcess("CLIENT");
		AuditTrailConfigManager.getInstance().getStoredConfiguration();
		TestSupport.clearDatabase();
		// The rows are stamped 10, 20 and 15 minutes in the past in UTC, all inside the hour that
		// open searches from. Two rows carry OT=T5, one IT=T5 and one BS=B1-:-IBM, so each test
		// can tell by message which references matched.
		TestSupport.sql("INSERT INTO pw_audits (utc_time, local_time, user_id, audit_type, audit_subtype, sub_system, reference, message) VALUES "
				+ "((now() AT TIME ZONE 'UTC') - interval '10 minutes', now(), 'u', 'User', 'Trade', 'Client', 'OT=T5', 'later'), "
				+ "((now() AT TIME ZONE 'UTC') - interval '20 minutes', now(), 'u', 'User', 'Trade', 'Client', 'OT=T5', 'earlier'), "
				+ "((now() AT TIME ZONE 'UTC') - interval '15 minutes', now(), 'u', 'User', 'Trade', 'Client', 'IT=T5', 'inbound'), "
				+ "((now() AT TIME ZONE 'UTC') - interval '15 minutes', now(), 'u', 'User', 'Trade', 'Client', 'BS=B1-:-IBM', 'symbol')");
	}

	private static AuditTableSearchGUI open(Object algoObject) throws Exception {
		// The start is one hour before now in the UTC format, cut to its first 17 characters, and
		// that string is passed to the frame as its start value.
		String start = AuditTrailUtils.getFormattedUTCTime(System.currentTimeMillis() - 3600_000L).substring(0, 17);
		// The frame is built on the event dispatch thread, and the title is "Audit " followed by
		// the object's string form.
		return onEdt(() -> AuditAlgoUtils.initFrame(null, null, "Audit " + algoObject, start, algoObject,
				new AbstractAlgorithm() {
					@Override
					public void onStopEvent() {
						stopped.set(true);
					}
				}));
	}

	@Test
	void ticketWindowShowsThatOutboundTicketsRecordsSortedByTime() throws Exception {
		Ticket ticket = new Ticket("T5", true);
		AuditTableSearchGUI gui = open(ticket);
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(gui);

		// Only the two OT=T5 messages appear, and "earlier" comes first even though it was
		// inserted second. This shows the IT=T5 row with the same id is left out and the rows are
		// ordered by time.
		await(() -> TestSupport.column(gui, 7).equals(List.of("earlier", "later")), 20);
		assertEquals("Audit " + ticket, frame.getTitle());
		assertNotNull(frame.getIconImage());

		onEdt(() -> {
			// Closing is simulated by dispatching WINDOW_CLOSING on the dispatch thread. The test
			// then polls the stop flag instead of asserting at once, because the stop event may
			// come later.
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		await(stopped::get, 10);
		AuditAlgoUtils.disposeFrame(frame, gui);
		// Displayability is polled because disposal may finish after disposeFrame returns.
		await(() -> !frame.isDisplayable(), 10);
	}

	@Test
	void basketSymbolStatusWindowShowsItsRecords() throws Exception {
		AuditTableSearchGUI gui = open(new BasketSymbolStatus(new Basket("B1"), "IBM"));
		await(() -> TestSupport.column(gui, 7).equals(List.of("symbol")), 20);
	}

	@Test
	void otherObjectsOpenWithoutAPresetSearch() throws Exception {
		AuditTableSearchGUI gui = open("not a ticket");
		// A fixed pause is used because there is nothing to await here. The check is that no rows
		// arrive and that Export stays disabled with an empty table.
		Thread.sleep(1000);
		assertEquals(List.of(), TestSupport.column(gui, 7));
		assertFalse(onEdt(() -> TestSupport.button(gui, "Export").isEnabled()));
	}
}
