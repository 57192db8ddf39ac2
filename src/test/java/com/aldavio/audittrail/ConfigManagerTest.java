/*
 * Runs as a client after another process has stored the default settings through the example's
 * config command. It checks that this process loads them into an equal settings bean, with the
 * password readable from the bean but not stored as plain text. It then walks the descriptor tree:
 * category and child order, defaults, offered values, which children depend on the enable switch,
 * access levels by role, and the validator messages for zero and negative numbers.
 */
package com.aldavio.audittrail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.audittrail.config.AuditDataTimeUnit;
import com.aldavio.audittrail.config.AuditTrailConfigBean;
import com.aldavio.audittrail.config.AuditTrailConfigConstants;
import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.IPropertyValidator;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.utils.role.PluginAccessManager.Permission;
import com.aldavio.utils.role.Role;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import configdescriptor.AuditTrailConfigDescriptor;

/** The stored settings and the settings descriptor (a client JVM). */
class ConfigManagerTest {

	@BeforeAll
	static void saveDefaultsInAnotherProcess() throws Exception {
		TestSupport.startProcess("CLIENT");
		TestSupport.runExample("", "config");
	}

	private static ConfigDescription child(ConfigDescription root, String key) {
		// Finds a direct child by exact key, and orElseThrow fails the test with
		// NoSuchElementException when the key is missing.
		return root.getChildren().stream().filter(child -> child.getKey().equals(key)).findFirst().orElseThrow();
	}

	@Test
	void defaultsSavedByOneProcessAreLoadedByTheNextWithThePasswordRestored() throws Exception {
		AuditTrailConfigBean loaded = AuditTrailConfigManager.getInstance().getStoredConfiguration();

		// The comparison relies on AuditTrailConfigBean's equals against a bean built from the
		// expected stored values.
		assertEquals(new AuditTrailConfigBean(true, TestSupport.DB_URL, "pw_audit_usr", "PASSWORD_PLACEHOLDER",
				"PW_AUDITS", 1, AuditDataTimeUnit.YEARS, 5, 10), loaded);
		assertEquals("PASSWORD_PLACEHOLDER", loaded.getDbPassword());
		Config stored = ConfigManagerFactory.getInstance().getConfigManager()
				.loadSingleInstanceConfig(AuditTrailConfigConstants.AUDIT_TRAIL_CONFIG_KEY);
		// The stored Password child must not contain the plain password even though the loaded
		// bean returns it, so the value differs in the store and is turned back on load.
		assertFalse(stored.getChild("Password").getStringValue().contains("PASSWORD_PLACEHOLDER"));
	}

	@Test
	void descriptorGivesTheSettingsTree() {
		AuditTrailConfigDescriptor descriptor = new AuditTrailConfigDescriptor();
		List<ConfigDescription> descriptions = descriptor.getConfigDescriptions();
		assertEquals(1, descriptions.size());
		ConfigDescription root = descriptions.get(0);

		assertEquals("/System Settings/Audit Trail", root.getKey());
		assertEquals(List.of("Audit Trail", "Database Configuration", "Advanced"),
				List.copyOf(root.getCategoryDescriptions().keySet()));
		assertEquals(List.of("Enable Audit Trail", "URL", "Username", "Password", "Table name",
				"How long to keep audit data", "Time Unit", "Poll Interval (minutes)", "Batch Size (Records)",
				"Report Configuration", "Report Location", "Support Email Group"),
				root.getChildren().stream().map(ConfigDescription::getKey).toList());
		assertEquals(Boolean.TRUE, child(root, "Enable Audit Trail").getDefaultValue());
		// The descriptor's default password is held encrypted, and ConfigHelper.decrypt gives back
		// the readable form.
		assertEquals("CHANGE_ME_PASSWORD", ConfigHelper.decrypt((String) child(root, "Password").getDefaultValue()));
		assertEquals("dataDuration", child(root, "How long to keep audit data").getVariableName());
		assertEquals(AuditDataTimeUnit.YEARS, child(root, "Time Unit").getDefaultValue());
		assertEquals(List.of(AuditDataTimeUnit.YEARS, AuditDataTimeUnit.MONTHS, AuditDataTimeUnit.WEEKS,
				AuditDataTimeUnit.DAYS), child(root, "Time Unit").getValueProvider().getValue());
		assertEquals(List.of(5, 10, 15, 20), child(root, "Poll Interval (minutes)").getValueProvider().getValue());
		assertEquals(List.of(10, 20, 30, 50, 70, 100, 200, 500),
				child(root, "Batch Size (Records)").getValueProvider().getValue());
		assertEquals(List.of("Users", "Upload License", "Password Management", "Destination", "Data Filtering",
				"Client Root", "Groups"), child(root, "Report Configuration").getValueProvider().getValue());

		List<ConfigDescription> dependents = child(root, "Enable Audit Trail").getDependencies().get("true");
		// The children at indexes 1 to 11, which is every child except Enable itself, must depend
		// on Enable being true. Both lists are sorted, so the order of the dependencies does not
		// matter.
		assertEquals(root.getChildren().subList(1, 12).stream().map(ConfigDescription::getKey).sorted().toList(),
				dependents.stream().map(ConfigDescription::getKey).sorted().toList());
		assertEquals(Map.of(Role.ADMINISTRATOR, Permission.WRITE, Role.USER, Permission.NONE),
				descriptor.getDefaultAccessLevels());
	}

	@Test
	void durationPollIntervalAndBatchSizeAcceptOnlyPositiveValues() throws Exception {
		ConfigDescription root = new AuditTrailConfigDescriptor().getConfigDescriptions().get(0);
		IPropertyValidator validator = child(root, "Batch Size (Records)").getPropertyValidator();
		// Zero and negative values get different messages, and null means the value passes, as 20
		// does for batch size.
		assertEquals("Batch Size cannot be zero.", validator.validate(value(0)));
		assertEquals("Batch Size cannot be less than zero.", validator.validate(value(-5)));
		assertNull(validator.validate(value(20)));
		assertEquals("Poll Interval cannot be zero.",
				child(root, "Poll Interval (minutes)").getPropertyValidator().validate(value(0)));
		assertEquals("How long to keep audit data cannot be less than zero.",
				child(root, "How long to keep audit data").getPropertyValidator().validate(value(-1)));

		// Asking the example's config command to store zero must print a refusal carrying the
		// validator's message.
		String output = TestSupport.runExample("", "config", "Batch Size (Records)=0");
		assertTrue(output.contains("Refused Batch Size (Records)=0: Batch Size cannot be zero."), output);
	}

	private static Config value(int value) {
		// A bare Config holding only the value, built to be passed to a validator.
		Config config = new Config();
		config.setValue(value);
		return config;
	}
}
