// The example: plays the platform process that loads the audit trail module, in the role given as
// the first argument (see the README). It only creates the module's classes and sets them going.
package com.aldavio.example;

import com.aldavio.audittrail.AuditTrailLogger;
import com.aldavio.audittrail.config.AuditTrailConfigConstants;
import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.data.SubSystem;
import com.aldavio.audittrail.data.purge.AuditTrailDataPurgerService;
import com.aldavio.audittrail.data.save.AuditTrailDataWriterService;
import com.aldavio.audittrail.gui.AuditTableSearchGUI;
import com.aldavio.audittrail.handler.AuditTrailHandlerFactory;
import com.aldavio.audittrail.handler.IAuditTrailHandler;
import com.aldavio.audittrail.utils.AuditTrailConstants;
import com.aldavio.audittrail.utils.AuditAlgoUtils;
import com.aldavio.base.AldavioProcess;
import com.aldavio.configuration.AbstractValueProvider;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.io.RemoteObjectSource;
import com.aldavio.library.util.AbstractService;
import com.indigo.base.Basket;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.Ticket;
import com.indigo.events.SystemEventManager;
import com.indigo.message.Execution;
import com.indigo.neuron.client.AbstractAlgorithm;
import com.indigo.neuron.client.StatusInfo;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

import configdescriptor.AuditTrailConfigDescriptor;

public class AuditTrailExample {

	public static void main(String[] args) throws Exception {
		String role = args.length > 0 ? args[0] : "";
		boolean server = role.equals("server");
		System.setProperty(AldavioProcess.PROCESS_PROPERTY,
				server ? (args.length > 1 ? args[1] : "BASKET_SERVER") : "CLIENT");
		switch (role) {
		case "server":
			runServer();
			break;
		case "log":
			watchBasketServer();
			log(AuditSubtype.valueOf(args[1]), reference(args[2]));
			break;
		case "search":
			installCompactLook();
			SwingUtilities.invokeLater(() -> {
				JFrame frame = new JFrame("Audit Trail");
				frame.add(new AuditTableSearchGUI(frame));
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
			});
			break;
		case "ticket":
			installCompactLook();
			openForAlgo("Audit Trail - Ticket " + args[1], args[2], new Ticket(args[1], true));
			break;
		case "bss":
			installCompactLook();
			openForAlgo("Audit Trail - " + args[1] + " " + args[2], args[3],
					new BasketSymbolStatus(new Basket(args[1]), args[2]));
			break;
		case "config":
			config(Arrays.copyOfRange(args, 1, args.length));
			break;
		default:
			System.err.println("roles: server [PROCESS_CODE] | log SUBTYPE REFERENCE | search | ticket ID FIX_UTC_START"
					+ " | bss BASKETID SYMBOL FIX_UTC_START | config [KEY=VALUE ...]");
			System.exit(2);
		}
	}

	/** The server process: its audit trail handler and the two services, until it is stopped. */
	private static void runServer() throws Exception {
		AuditTrailHandlerFactory.getHandler();
		List<AbstractService> services = List.of(new AuditTrailDataWriterService(), new AuditTrailDataPurgerService());
		for (AbstractService service : services) {
			try {
				service.start();
			} catch (Exception e) {
				System.err.println("Service " + service.getName() + " failed to start: " + e);
			}
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (AbstractService service : services) {
				try {
					service.stop();
				} catch (Exception e) {
					System.err.println("Service " + service.getName() + " failed to stop: " + e);
				}
			}
		}));
		System.out.println("Audit trail server running as " + AldavioProcess.getInstance().getProcessCode());
		Thread.currentThread().join();
	}

	/**
	 * Each line of standard input is one user action of this client. Before it exits, the client
	 * stays until the handler has replayed the backup files of earlier runs, as a longer session would.
	 */
	private static void log(AuditSubtype subtype, Object reference) throws Exception {
		File[] earlierBackups = new File(AuditTrailConstants.TEMP_DIR_CLIENT)
				.listFiles(file -> file.getName().endsWith("." + AuditTrailConstants.AT_BKUP_FILE_SUFFIX));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			AuditTrailLogger.log(AuditType.USER, subtype, SubSystem.CLIENT, reference, null, line);
		}
		for (int wait = 0; wait < 100 && earlierBackups != null && Arrays.stream(earlierBackups).anyMatch(File::exists); wait++) {
			Thread.sleep(100);
		}
		System.exit(0);
	}

	/**
	 * The client's report of the basket server's status: 0 when its published handler stops
	 * answering, 2 when it answers again, on a change only. The handler starts out sending.
	 */
	private static void watchBasketServer() {
		Thread watcher = new Thread(() -> {
			boolean up = true;
			while (true) {
				boolean answers;
				try {
					((IAuditTrailHandler) RemoteObjectSource.getRemoteObject(AuditTrailHandlerFactory.SERVER_SIDE_HANDLER,
							IAuditTrailHandler.class)).isConnectionActive();
					answers = true;
				} catch (Throwable e) {
					answers = false;
				}
				if (answers != up) {
					up = answers;
					SystemEventManager.getInstance().fireBasketServerStatus(new StatusInfo(up ? 2 : 0));
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "basket server status");
		watcher.setDaemon(true);
		watcher.start();
	}

	/** The platform's compact look, which the module's fixed sizes are made for: small plain fonts, narrow margins. */
	private static void installCompactLook() {
		for (Object key : Collections.list(UIManager.getLookAndFeelDefaults().keys())) {
			if (UIManager.get(key) instanceof FontUIResource) {
				UIManager.put(key, new FontUIResource(UIManager.getFont(key).deriveFont(Font.PLAIN, 10f)));
			}
		}
		UIManager.put("Button.margin", new InsetsUIResource(2, 1, 2, 1));
	}

	private static Object reference(String text) {
		String value = text.substring(text.indexOf(':') + 1);
		if (text.startsWith("ticket:")) {
			return new Ticket(value, true);
		} else if (text.startsWith("basket:")) {
			return new Basket(value);
		} else if (text.startsWith("bss:")) {
			String[] parts = value.split("-:-", 2);
			return new BasketSymbolStatus(new Basket(parts[0]), parts[1]);
		} else if (text.startsWith("exec:")) {
			return new Execution(value);
		}
		return text;
	}

	/** An algo client: its search window; closing it stops the algorithm, which disposes the frame. */
	private static void openForAlgo(String title, String startDate, Object algoObject) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AuditTableSearchGUI[] gui = new AuditTableSearchGUI[1];
			gui[0] = AuditAlgoUtils.initFrame(null, null, title, startDate, algoObject, new AbstractAlgorithm() {
				@Override
				public void onStopEvent() {
					AuditAlgoUtils.disposeFrame((JFrame) SwingUtilities.getWindowAncestor(gui[0]), gui[0]);
				}
			});
		});
	}

	/** Stores KEY=VALUE pairs that pass their validators; prints the settings and the stored configuration. */
	private static void config(String[] assignments) throws Exception {
		ConfigDescription root = new AuditTrailConfigDescriptor().getConfigDescriptions().get(0);
		// saves the defaults when nothing is stored yet
		AuditTrailConfigManager.getInstance().getStoredConfiguration();
		Config stored = ConfigManagerFactory.getInstance().getConfigManager()
				.loadSingleInstanceConfig(AuditTrailConfigConstants.AUDIT_TRAIL_CONFIG_KEY);
		boolean valid = true;
		for (String assignment : assignments) {
			String key = assignment.substring(0, assignment.indexOf('='));
			ConfigDescription description = root.getChildren().stream().filter(d -> d.getKey().equals(key))
					.findFirst().orElseThrow(() -> new IllegalArgumentException("No setting " + key));
			Config change = new Config();
			change.setKey(key);
			change.setValue(value(description, assignment.substring(assignment.indexOf('=') + 1)));
			String message = description.getPropertyValidator() == null ? null
					: description.getPropertyValidator().validate(change);
			if (change.getValue() == null && description.getValueProvider() instanceof AbstractValueProvider) {
				message = "the choices are " + ((AbstractValueProvider) description.getValueProvider()).getValueMap().values();
			}
			if (message != null) {
				System.out.println("Refused " + assignment + ": " + message);
				valid = false;
			} else if (stored.getChild(key) != null) {
				stored.getChild(key).setValue(change.getValue());
			} else {
				stored.addChild(change);
			}
		}
		if (valid && assignments.length > 0) {
			ConfigManagerFactory.getInstance().getConfigManager().saveConfig(stored);
			System.out.println("Stored " + assignments.length + " setting(s).");
		}
		System.out.println("Settings (* applies only while the setting it depends on has the value shown):");
		for (ConfigDescription description : root.getChildren()) {
			String dependsOn = "";
			for (ConfigDescription other : root.getChildren()) {
				if (other.getDependencies() != null) {
					for (Map.Entry<String, List<ConfigDescription>> entry : other.getDependencies().entrySet()) {
						if (entry.getValue().contains(description)) {
							dependsOn += " * " + other.getKey() + "=" + entry.getKey();
						}
					}
				}
			}
			System.out.println("  " + description.getKey() + " [" + description.getCategory() + "] default: "
					+ description.getDefaultValue() + dependsOn);
		}
		System.out.println("Default access: " + new AuditTrailConfigDescriptor().getDefaultAccessLevels());
		System.out.println("Stored configuration:");
		for (Config child : ConfigManagerFactory.getInstance().getConfigManager()
				.loadSingleInstanceConfig(AuditTrailConfigConstants.AUDIT_TRAIL_CONFIG_KEY).getChildren()) {
			System.out.println("  " + child.getKey() + " = " + child.getValue());
		}
	}

	/** The text of a setting as the value its description stores. */
	private static Object value(ConfigDescription description, String text) {
		if (description.getValueProvider() instanceof AbstractValueProvider) {
			return ((AbstractValueProvider) description.getValueProvider()).getValueMap().getKey(text);
		} else if (description.getType() == Integer.class) {
			return Integer.valueOf(text);
		} else if (description.getType() == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (description.getType() == List.class) {
			return Arrays.asList(text.split(","));
		}
		return description.getKey().equals(AuditTrailConfigConstants.DB_PWD_KEY) ? ConfigHelper.encrypt(text) : text;
	}
}
