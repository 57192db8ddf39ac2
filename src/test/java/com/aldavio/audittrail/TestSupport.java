package com.aldavio.audittrail;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import com.jidesoft.grid.SortableTable;

/** What the tests share: this JVM's process settings, child JVMs, the database and waiting. */
public final class TestSupport {

	public static final String DB_URL = System.getProperty("DB_URL", "jdbc:postgresql://localhost:5432/pw_audit");

	private TestSupport() {
	}

	/** Sets this JVM's process role and a fresh data folder; call before any module class is used. */
	public static Path startProcess(String processCode) throws IOException {
		Path dataDir = Files.createTempDirectory("audittrail");
		System.setProperty("aldavio.process", processCode);
		System.setProperty("aldavio.data.dir", dataDir.toString());
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("aldavio.registry.port", String.valueOf(socket.getLocalPort()));
		}
		System.setProperty("aldavio.user", "tester");
		return dataDir;
	}

	/** Starts a main class in a JVM of its own, with this JVM's data folder, registry port and user. */
	public static Process spawn(String processCode, String mainClass, String... args) throws IOException {
		List<String> command = new ArrayList<String>(List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-DDB_URL=" + DB_URL, "-Duser.timezone=UTC", "-Daldavio.process=" + processCode,
				"-Daldavio.data.dir=" + System.getProperty("aldavio.data.dir"),
				"-Daldavio.registry.port=" + System.getProperty("aldavio.registry.port"), "-Daldavio.user=tester",
				mainClass));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** Runs the example in a JVM of its own, with the given standard input; gives its output. */
	public static String runExample(String input, String... args) throws Exception {
		Process process = spawn("CLIENT", "com.aldavio.example.AuditTrailExample", args);
		process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().close();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
			fail("example " + String.join(" ", args) + " failed:\n" + output);
		}
		return output;
	}

	public static Connection db() throws SQLException {
		return DriverManager.getConnection(DB_URL, "pw_audit_usr", "PASSWORD_PLACEHOLDER");
	}

	public static void sql(String... statements) throws SQLException {
		try (Connection connection = db(); Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	public static long count(String where) throws SQLException {
		try (Connection connection = db(); Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery("SELECT count(*) FROM pw_audits WHERE " + where)) {
			resultSet.next();
			return resultSet.getLong(1);
		}
	}

	public static void clearDatabase() throws SQLException {
		sql("TRUNCATE pw_audits, pw_audit_filepointer RESTART IDENTITY");
	}

	/** The lines of every audit file (*.log) in a folder, files in name order. */
	public static List<String> auditLines(String dir) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (Files.isDirectory(Path.of(dir))) {
			try (Stream<Path> files = Files.list(Path.of(dir))) {
				for (Path file : files.filter(f -> f.toString().endsWith(".log")).sorted().toList()) {
					lines.addAll(Files.readAllLines(file));
				}
			}
		}
		return lines;
	}

	/** The one audit line in a folder that contains the text, waited for. */
	public static String awaitLine(String dir, String text) throws Exception {
		await(() -> linesWith(dir, text).size() > 0, 20);
		List<String> found = linesWith(dir, text);
		if (found.size() != 1) {
			fail("expected one line with " + text + ", found " + found);
		}
		return found.get(0);
	}

	private static List<String> linesWith(String dir, String text) {
		try {
			return auditLines(dir).stream().filter(line -> line.contains(text)).toList();
		} catch (IOException e) {
			return List.of();
		}
	}

	/** The components of a type within a container, in layout order. */
	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	/** The values of one column of the first sortable table within a container. */
	public static List<String> column(Container container, int column) throws Exception {
		return onEdt(() -> {
			TableModel model = find(container, SortableTable.class).get(0).getModel();
			List<String> values = new ArrayList<String>();
			for (int row = 0; row < model.getRowCount(); row++) {
				values.add((String) model.getValueAt(row, column));
			}
			return values;
		});
	}

	public static JButton button(Container container, String text) {
		return find(container, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	public interface EdtTask<T> {
		T run() throws Exception;
	}

	/** Runs on the event dispatch thread and gives the result. */
	public static <T> T onEdt(EdtTask<T> task) throws Exception {
		List<T> result = new ArrayList<T>();
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(task.run());
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return result.get(0);
	}

	public interface Condition {
		boolean met() throws Exception;
	}

	public static void await(Condition condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met within " + seconds + " s");
			}
			Thread.sleep(100);
		}
	}
}
