/*
 * Lazily builds one audit-trail configuration bean per process. getInstance hands out a single
 * shared manager, and getStoredConfiguration loads the bean on first use from the configuration
 * store under AUDIT_TRAIL_CONFIG_KEY. When the store has no entry, a bean of default values is
 * built, and the same defaults are written back as a tree of child Config nodes so later loads
 * find them. Both public entry points are synchronized, so the first load cannot run twice at
 * once. If loading throws, bean stays null and the next call tries again.
 */
package com.aldavio.audittrail.config;

import com.indigo.utils.Log;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.util.ConfigHelper;

import java.util.List;

public class AuditTrailConfigManager implements AuditTrailConfigConstants {
	
	/**
	 * The single shared manager, created on the first getInstance call and guarded by the class
	 * lock.
	 */
	private static AuditTrailConfigManager	instance;
	
	/**
	 * Cached configuration. It stays null until a load or a default save succeeds, so
	 * getStoredConfiguration retries the load on every call until then.
	 */
	private AuditTrailConfigBean bean;
		
	private static final String	CLASS_NAME	= AuditTrailConfigManager.class.getName();
	
	private AuditTrailConfigManager() {
	}
	
	/**
	 * Static and synchronized, so two threads racing on the first call cannot create two managers.
	 */
	public static synchronized AuditTrailConfigManager getInstance() {
		
		if (instance == null) {
			instance = new AuditTrailConfigManager();
		}
		return instance;
	}
	
	/**
	 * Returns the cached bean and loads it first if needed. It can return null when the load threw
	 * and only logged an error.
	 */
	public synchronized AuditTrailConfigBean getStoredConfiguration() {
		
		if (bean == null) {
			loadSavedConfiguration();
		}
		return bean;
	}
	
	private void loadSavedConfiguration()
	{
		
		try {
			Config loadedConfig = ConfigManagerFactory.getInstance().getConfigManager().loadSingleInstanceConfig(AUDIT_TRAIL_CONFIG_KEY);
			
			if(loadedConfig != null)
			{
				boolean auditTrailEnabled = false;
				String dbName = null;
				String dbUName = null;
				String dbPwd = null;
				String dbTableName = null;
				AuditDataTimeUnit timeUnit = null;
				int timeToKeepData = 0;
				int pollInterval = 0;
				int batchSize = 0;
				List<String> nodesConfiguredToReport = null;
				
				// The required children are dereferenced directly. A stored config lacking one of
				// these keys throws, the exception is logged below, and bean stays null.
				auditTrailEnabled = loadedConfig.getChild(ENABLE_AUDIT_TRAIL_KEY).getBooleanValue();
				dbName = loadedConfig.getChild(DB_URL_KEY).getStringValue();
				dbUName = loadedConfig.getChild(DB_UNAME_KEY).getStringValue();
				dbPwd = loadedConfig.getChild(DB_PWD_KEY).getObfuscatedString();
				dbTableName = loadedConfig.getChild(DB_TABLE_NAME_KEY).getStringValue();
				// The stored retention unit is cast straight to AuditDataTimeUnit, so it must have
				// been saved as that enum, as saveConfig does.
				timeUnit = (AuditDataTimeUnit) loadedConfig.getChild(DB_KEEP_AUDIT_DATA_PERIOD_KEY).getValue();
				timeToKeepData = loadedConfig.getChild(DB_KEEP_AUDIT_DATA_KEY).getIntValue();
				pollInterval =loadedConfig.getChild(POLL_INTERVAL_KEY).getIntValue();
				batchSize = loadedConfig.getChild(BATCH_SIZE_KEY).getIntValue();
				
				// The report list, report location and email group are optional. A missing child
				// falls back to AuditTrailUtils' subtypes, REPORT_DEFAULT_LOCATION and null
				// respectively.
				Config reportConfig = loadedConfig.getChild(REPORT_CONFIG_KEY);
				if (reportConfig != null)
				{
					nodesConfiguredToReport = (List) reportConfig.getValue();
				}
				else 
				{
					nodesConfiguredToReport = AuditTrailUtils.getSubTypesTobeReported();
				}
				
				String reportLocation = null;
				Config reportLocationConfig = loadedConfig.getChild(REPORT_LOCATION_KEY);
				if (reportLocationConfig != null)
				{
					reportLocation = reportLocationConfig.getStringValue();
				}
				else 
				{
					reportLocation = REPORT_DEFAULT_LOCATION;
				}
				
				Config emailChild = loadedConfig.getChild(EMAIL_GROUP_KEY);
				String emailGroup = (emailChild == null) ? null : emailChild.getStringValue();
				
				// Unlike the bean built in saveConfig, this one uses the twelve-argument
				// constructor and so carries report nodes, location and email group.
				bean = new AuditTrailConfigBean(auditTrailEnabled, dbName, dbUName, dbPwd, dbTableName, timeToKeepData, timeUnit, pollInterval, batchSize, nodesConfiguredToReport, reportLocation, emailGroup);

				Log.notice(CLASS_NAME, "loadSavedConfiguration", bean.toString());
			}
			else {
				Log.notice(CLASS_NAME, "loadSavedConfiguration", "No configuration found. A default configuration will be saved and used.");
				// Defaults are both cached in bean and persisted, so the next process start takes
				// the load branch instead.
				saveConfig();
			}
		} 
		catch (Exception e1) {
			Log.error(CLASS_NAME, "loadSavedConfiguration", "Error reading the audit trail configuration from database.", e1);
		}
		
	}
	
	private void saveConfig() {
		boolean auditTrailEnabled = DEF_ENABLE_AUDIT_TRAIL;
		String dbURL = DEF_DB_URL;
		String dbUserName = DEF_DB_UNAME;
		String dbPassword = "PASSWORD_PLACEHOLDER";
		String dbTableName = DEF_DB_TABLE;
		AuditDataTimeUnit timeUnit = DEF_AUDIT_DATA_TIME_UNIT;
		int timeToKeepData = DEF_AUDIT_DATA_TIME;
		int pollInterval = DEF_POLL_INTERVAL;
		int batchSize = DEF_BATCH_SIZE;
		List<String> nodestoReport = AuditTrailUtils.getSubTypesTobeReported();
		
		// The cached bean uses the nine-argument constructor. The report nodes are written to the
		// store but not given to this bean.
		bean = new AuditTrailConfigBean(auditTrailEnabled, dbURL, dbUserName, dbPassword, dbTableName, timeToKeepData, timeUnit, pollInterval, batchSize);
		
		//put in a structure to persist
		Config atConfig = new Config ();
		atConfig.setKey(AUDIT_TRAIL_CONFIG_KEY);
		
		Config enableconfig = buildConfig(ENABLE_AUDIT_TRAIL_KEY,auditTrailEnabled);
		Config dbURLConfig = buildConfig(DB_URL_KEY,dbURL);
		Config dbUserNameConfig = buildConfig(DB_UNAME_KEY,dbUserName);
		// If encryption throws, the error is logged and an empty string is stored as the password
		// value.
		String encryptedPwd = "";
		try {
		    encryptedPwd = ConfigHelper.encrypt(dbPassword);
		} catch (Exception e) {
		    Log.error(this.getClass().getName(), "saveConfig", e);
		}
		Config dbPasswordConfig = buildConfig(DB_PWD_KEY,encryptedPwd);
		Config dbTableNameConfig = buildConfig(DB_TABLE_NAME_KEY,dbTableName);
		Config timeUnitConfig = buildConfig(DB_KEEP_AUDIT_DATA_PERIOD_KEY,timeUnit);
		Config timeToKeepDataConfig = buildConfig(DB_KEEP_AUDIT_DATA_KEY,timeToKeepData);
		Config pollIntervalConfig = buildConfig(POLL_INTERVAL_KEY,pollInterval);
		Config batchSizeConfig = buildConfig(BATCH_SIZE_KEY,batchSize);
		Config reportTypeConfig = buildConfig(REPORT_CONFIG_KEY,nodestoReport);
		// No email group child is written, so a reload of these defaults reads it as null.
		Config reportLocationConfig = buildConfig(REPORT_LOCATION_KEY,REPORT_DEFAULT_LOCATION);
		
		atConfig.addChild(enableconfig);
		atConfig.addChild(dbURLConfig);
		atConfig.addChild(dbUserNameConfig);
		atConfig.addChild(dbPasswordConfig);
		atConfig.addChild(dbTableNameConfig);
		atConfig.addChild(timeUnitConfig);
		atConfig.addChild(timeToKeepDataConfig);
		atConfig.addChild(pollIntervalConfig);
		atConfig.addChild(batchSizeConfig);
		atConfig.addChild(reportTypeConfig);
		atConfig.addChild(reportLocationConfig);
		
		try {
			// A failed save is only logged. Bean already holds the defaults, so this process keeps
			// running on them while the store stays empty.
			ConfigManagerFactory.getInstance().getConfigManager().saveConfig(atConfig);
			Log.notice(CLASS_NAME, "saveConfig", "Audit trail config has been saved in the database with default values.");
		} catch (Exception e) {
			Log.error(CLASS_NAME, "saveConfig", e);
		}
	}

	/**
	 * Wraps one key/value pair as a leaf Config node. Values keep their runtime type (Boolean,
	 * Integer, enum, List), which loadSavedConfiguration reads back with matching getters and
	 * casts.
	 */
	private Config buildConfig(String key, Object value) {
		Config config = new Config();
		config.setKey(key);
		config.setValue(value);
		return config;
	}
}
