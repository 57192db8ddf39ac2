/*
 * Edits the stored settings tree directly through the config manager and reloads it. A missing
 * batch size child yields no settings at all, while missing report children fall back to their
 * defaults. The first test puts the batch size child back, so the second test starts from a full
 * tree with batch size 20.
 */
package com.aldavio.audittrail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.aldavio.audittrail.config.AuditTrailConfigBean;
import com.aldavio.audittrail.config.AuditTrailConfigConstants;
import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A stored settings tree that lacks a child (a client JVM). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigStoreFallbackTest {

	@BeforeAll
	static void saveDefaultsInAnotherProcess() throws Exception {
		TestSupport.startProcess("CLIENT");
		TestSupport.runExample("", "config", "Batch Size (Records)=20");
	}

	private static Config stored() throws Exception {
		return ConfigManagerFactory.getInstance().getConfigManager()
				.loadSingleInstanceConfig(AuditTrailConfigConstants.AUDIT_TRAIL_CONFIG_KEY);
	}

	private static void store(Config config) throws Exception {
		ConfigManagerFactory.getInstance().getConfigManager().saveConfig(config);
	}

	@Test
	@Order(1)
	void withoutARequiredChildThereAreNoSettings() throws Exception {
		Config config = stored();
		Config batchSize = config.getChild("Batch Size (Records)");
		// With the batch size child removed from the children and the tree saved, loading returns
		// null instead of a partial bean.
		config.getChildren().remove(batchSize);
		store(config);

		assertNull(AuditTrailConfigManager.getInstance().getStoredConfiguration());

		// The child is added back so the next ordered test loads a complete tree.
		config.addChild(batchSize);
		store(config);
	}

	@Test
	@Order(2)
	void withoutOptionalChildrenTheirDefaultsAreUsed() throws Exception {
		Config config = stored();
		config.getChildren().remove(config.getChild("Report Configuration"));
		config.getChildren().remove(config.getChild("Report Location"));
		store(config);

		AuditTrailConfigBean bean = AuditTrailConfigManager.getInstance().getStoredConfiguration();
		// Batch size stays 20, the report nodes default to the subtype list from AuditTrailUtils,
		// the location defaults to the constant, and the email group is null when unset.
		assertEquals(20, bean.getBatchSize());
		assertEquals(AuditTrailUtils.getSubTypesTobeReported(), bean.getNodesConfiguredToReport());
		assertEquals(AuditTrailConfigConstants.REPORT_DEFAULT_LOCATION, bean.getReportLocation());
		assertNull(bean.getEmailGroup());
	}
}
