package com.aldavio.audittrail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.handler.AuditTrailHandlerFactory;
import com.aldavio.audittrail.utils.AuditTrailConstants;
import com.indigo.events.SystemEventManager;
import com.indigo.neuron.client.StatusInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** A client that exits while the flush of its replayed backup is still trying to reach the basket server. */
class ClientExitTest {

	private static final String EARLIER = "auditTrail_20260101000000.atBackup";

	@Test
	void aClientExitingDuringAFlushKeepsEachRecordOnce() throws Exception {
		TestSupport.startProcess("CLIENT");
		TestSupport.runExample("", "config", "Batch Size (Records)=1");
		Path backupDir = Path.of(AuditTrailConstants.TEMP_DIR_CLIENT);
		Files.createDirectories(backupDir);
		List<String> records = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			records.add(new ATMessage(1L, 1L, "bob", AuditType.USER, AuditSubtype.TRADE, "Client", "ref-" + i,
					"record " + i, null).getFormattedMessage());
		}
		Files.write(backupDir.resolve(EARLIER), records);

		// The basket server takes connections and never answers, so a send fails only after a while.
		try (ServerSocket silentServer = new ServerSocket(Integer.getInteger("aldavio.registry.port"))) {
			Process client = TestSupport.spawn("CLIENT", ClientExitTest.class.getName());
			client.getInputStream().readAllBytes();
			client.waitFor(30, TimeUnit.SECONDS);
		}

		List<String> kept = new ArrayList<String>();
		for (File file : backupDir.toFile().listFiles((dir, name) -> name.endsWith(".atBackup"))) {
			kept.addAll(Files.readAllLines(file.toPath()));
		}
		assertEquals(records, kept);
	}

	/** The client: once its earlier backup is replayed, it is told the server is down, and exits. */
	public static void main(String[] args) throws Exception {
		System.setProperty("sun.rmi.transport.tcp.handshakeTimeout", "2000");
		AuditTrailHandlerFactory.getHandler();
		while (new File(AuditTrailConstants.TEMP_DIR_CLIENT, EARLIER).exists()) {
			Thread.sleep(10);
		}
		Thread.sleep(500);
		SystemEventManager.getInstance().fireBasketServerStatus(new StatusInfo(0));
		System.exit(0);
	}
}
