/*
 * Runs as a client with batch size one stored through the example's config command, and spawns a
 * basket server process whose audit folder the tests read. A backup file holding one valid record
 * and one unparseable line is placed beforehand, so the first test can watch it being replayed.
 * The ordered tests then switch the server status through system events, check the failed-batch
 * list and the backup files, and finally stop the server. The order matters because each test
 * leaves the status, the cache and the backup folder for the next one.
 */
package com.aldavio.audittrail;

import static com.aldavio.audittrail.TestSupport.await;
import static com.aldavio.audittrail.TestSupport.awaitLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.audittrail.backup.ATBackupHandlerFactory;
import com.aldavio.audittrail.backup.IAuditTrailBackupHandler;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.data.SubSystem;
import com.aldavio.audittrail.handler.AbstractAuditTrailHandler;
import com.aldavio.audittrail.handler.AuditTrailHandlerFactory;
import com.aldavio.audittrail.utils.AuditTrailConstants;
import com.indigo.events.SystemEventManager;
import com.indigo.neuron.client.StatusInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A client JVM sends its records to a basket server JVM, or keeps them until it can. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientAuditTrailTest {

	private static Process server;
	/**
	 * StringBuffer is synchronized, which matters because the daemon reader thread appends to it
	 * while test threads may read it.
	 */
	private static StringBuffer serverOutput = new StringBuffer();
	private static String serverDir;
	private static Path backupDir;

	@BeforeAll
	static void startBasketServer() throws Exception {
		TestSupport.startProcess("CLIENT");
		// Batch size one is stored through the example's config command instead of being set in
		// memory, so any process that loads the stored settings sees it.
		TestSupport.runExample("", "config", "Batch Size (Records)=1");
		serverDir = AuditTrailConstants.AT_DIR_SERVER;
		backupDir = Path.of(AuditTrailConstants.TEMP_DIR_CLIENT);
		Files.createDirectories(backupDir);
		// The apostrophe in this record must reach the server encoded as chr(39), and the
		// "garbage" line next to it must never be saved.
		ATMessage earlier = new ATMessage(1L, 1L, "bob", AuditType.USER, AuditSubtype.TRADE, "Client", "ref-0",
				"replayed it's", null);
		Files.write(backupDir.resolve("auditTrail_20260101000000.atBackup"),
				List.of(earlier.getFormattedMessage(), "garbage"));

		server = TestSupport.spawn("BASKET_SERVER", "com.aldavio.example.AuditTrailExample", "server");
		// The server's output is drained on a daemon thread, so the server never blocks on a full
		// pipe and the reader cannot keep the test JVM alive.
		Thread reader = new Thread(() -> {
			try {
				serverOutput.append(new String(server.getInputStream().readAllBytes()));
			} catch (Exception e) {
				serverOutput.append(e);
			}
		});
		reader.setDaemon(true);
		reader.start();
		// The server folder appearing is the sign that the server has started, and the extra
		// second gives it a margin before the first test.
		await(() -> new File(serverDir).isDirectory(), 30);
		Thread.sleep(1000);
	}

	@AfterAll
	static void stopServer() {
		server.destroyForcibly();
	}

	private static AbstractAuditTrailHandler handler() throws Exception {
		return (AbstractAuditTrailHandler) AuditTrailHandlerFactory.getHandler();
	}

	private static void log(String message) {
		AuditTrailLogger.log(AuditType.USER, AuditSubtype.USER_SETUP, SubSystem.CLIENT, "ref-1", null, message);
	}

	private static List<String> backedUpLines() throws Exception {
		List<String> lines = new ArrayList<String>();
		// Lines from every backup file are concatenated in the order listFiles returns the files,
		// which is not specified.
		for (File file : backupDir.toFile().listFiles((dir, name) -> name.endsWith(".atBackup"))) {
			lines.addAll(Files.readAllLines(file.toPath()));
		}
		return lines;
	}

	@Test
	@Order(1)
	void recordsReachTheBasketServerAndBackupFilesAreReplayed() throws Exception {
		log("sent line");

		String sent = awaitLine(serverDir, "sent line");
		assertTrue(sent.contains("tester" + AuditTrailConstants.DELIMITER + "User"), sent);
		// The earlier backup record is replayed with its apostrophe encoded, its file is then
		// removed, and the garbage line never reaches the server.
		String replayed = awaitLine(serverDir, "replayed it");
		assertTrue(replayed.contains("replayed it' || chr(39) || 's" + AuditTrailConstants.DELIMITER), replayed);
		await(() -> backupDir.toFile().list().length == 0, 10);
		assertFalse(TestSupport.auditLines(serverDir).toString().contains("garbage"));
	}

	@Test
	@Order(2)
	void clientShutdownTellsListenersAndSendsWhatIsLeft() throws Exception {
		Process client = TestSupport.spawn("CLIENT", ShutdownFlushMain.class.getName());
		String output = new String(client.getInputStream().readAllBytes());
		client.waitFor(30, TimeUnit.SECONDS);

		assertTrue(output.contains(ShutdownFlushMain.TOLD), output);
		for (int i = 0; i < 3; i++) {
			awaitLine(serverDir, "before exit " + i);
		}
	}

	@Test
	@Order(3)
	void batchesFailedWhileTheServerIsDownAreResentWhenItIsUp() throws Exception {
		// After this status the next batch fails and waits in the failed list instead of reaching
		// the server.
		SystemEventManager.getInstance().fireBasketServerStatus(new StatusInfo(0));
		log("while down");
		await(() -> handler().getMsgSaveFailedCache().size() == 1, 10);
		assertFalse(TestSupport.auditLines(serverDir).toString().contains("while down"));

		// the up status comes while a flush holds the handler, which then waits for the failed list
		AbstractAuditTrailHandler handler = handler();
		Thread up = new Thread(() -> SystemEventManager.getInstance().fireBasketServerStatus(new StatusInfo(2)));
		Thread caching = new Thread(() -> handler.getMsgSaveFailedCache().size());
		boolean listFree;
		// Holding the handler's monitor leaves the status thread BLOCKED inside the handler. The
		// caching thread then reads the failed list, and its finishing within two seconds shows
		// the status thread does not hold that list while it waits.
		synchronized (handler) {
			up.start();
			await(() -> up.getState() == Thread.State.BLOCKED, 10);
			caching.start();
			caching.join(2000);
			listFree = !caching.isAlive();
		}
		assertTrue(listFree, "the failed list is held while waiting for the handler");
		// Once the monitor is released, the held record is sent and the failed list empties.
		awaitLine(serverDir, "while down");
		assertTrue(handler().getMsgSaveFailedCache().isEmpty());
	}

	@Test
	@Order(4)
	void onceTwoBatchesFailedTheyAndLaterOnesAreBackedUp() throws Exception {
		SystemEventManager.getInstance().fireBasketServerStatus(new StatusInfo(0));
		log("held 1");
		// One failed batch stays in the cache and nothing is backed up. The second failure writes
		// both held records to backup files, giving two lines, and the third record goes straight
		// to backup, giving three lines with the cache empty.
		await(() -> handler().getMsgSaveFailedCache().size() == 1, 10);
		assertTrue(backedUpLines().isEmpty());
		log("held 2");
		await(() -> backedUpLines().size() == 2, 10);
		log("held 3");
		await(() -> backedUpLines().size() == 3, 10);

		assertTrue(handler().getMsgSaveFailedCache().isEmpty());
		assertTrue(backedUpLines().get(2).contains("held 3"), backedUpLines().toString());
		// The status is restored so the next test starts from a running-server status, and any new
		// failure there then comes from the server really being gone.
		SystemEventManager.getInstance().fireBasketServerStatus(new StatusInfo(2));
	}

	@Test
	@Order(5)
	void recordsForAnUnreachableServerAreBackedUp() throws Exception {
		// With the server process stopped, the next record cannot be sent and is backed up. That
		// brings the backup to four lines, counting the three left by the previous test.
		server.destroy();
		server.waitFor(30, TimeUnit.SECONDS);
		log("server gone");
		await(() -> backedUpLines().toString().contains("server gone"), 10);
		assertEquals(4, backedUpLines().size());
	}

	@Test
	@Order(6)
	void batchBackedUpWhileTheBackupIsLoadedIsKept() throws Exception {
		IAuditTrailBackupHandler backup = ATBackupHandlerFactory.getBackupHandler();
		ATMessage late = new ATMessage(1L, 1L, "bob", AuditType.USER, AuditSubtype.TRADE, "Client", "ref-2",
				"backed up while loading", null);
		Thread loading = new Thread(() -> {
			try {
				backup.loadBackupData();
			} catch (Exception e) {
				// Rethrowing as unchecked ends only this thread, so a failure shows up as the
				// final await timing out.
				throw new IllegalStateException(e);
			}
		});
		Thread backingUp = new Thread(() -> {
			try {
				backup.backup(List.of(late));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the loaded lines wait for the handler before their file is removed
		synchronized (handler()) {
			loading.start();
			await(() -> loading.getState() == Thread.State.BLOCKED, 10);
			backingUp.start();
			backingUp.join(1000);
		}
		await(() -> backedUpLines().toString().contains("backed up while loading"), 10);
	}
}
