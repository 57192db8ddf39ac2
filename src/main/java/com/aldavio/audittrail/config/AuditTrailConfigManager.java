package com.aldavio.audittrail.config;

import com.indigo.utils.Log;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.util.ConfigHelper;

import java.util.List;

/**
 * Process-wide holder for the audit trail settings stored under "/System Settings/Audit Trail".
 * Settings are loaded on first request and cached.
 */
public class AuditTrailConfigManager implements AuditTrailConfigConstants {
	
	private static AuditTrailConfigManager	instance;
	
	private AuditTrailConfigBean bean;
		
	private static final String	CLASS_NAME	= AuditTrailConfigManager.class.getName();
	
	private AuditTrailConfigManager() {
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AuditTrailConfigManager getInstance() {
		
		if (instance == null) {
			instance = new AuditTrailConfigManager();
		}
		return instance;
	}
	
	/**
	 * Loads the settings on the first call and returns the cached bean after that. If loading
	 * throws before a bean is built, null is returned and the next call tries the load again.
	 */
	public synchronized AuditTrailConfigBean getStoredConfiguration() {
		
		if (bean == null) {
			loadSavedConfiguration();
		}
		return bean;
	}
	
	/**
	 * Reads the stored settings into bean. When none are stored, it saves defaults and uses those
	 * instead. Any exception is logged and leaves bean as it was.
	 */
	private void loadSavedConfiguration()
	{
		
		try {
			Config loadedConfig = ConfigManagerFactory.getInstance().getConfigManager().loadSingleInstanceConfig("/System Settings/Audit Trail");
			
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
				
				// These children are read without null checks. If one is missing, the call throws,
				// the catch below handles it, and no bean is built.
				auditTrailEnabled = loadedConfig.getChild("Enable Audit Trail").getBooleanValue();
				dbName = loadedConfig.getChild("URL").getStringValue();
				dbUName = loadedConfig.getChild("Username").getStringValue();
				dbPwd = loadedConfig.getChild("Password").getObfuscatedString();
				dbTableName = loadedConfig.getChild("Table name").getStringValue();
				timeUnit = (AuditDataTimeUnit) loadedConfig.getChild("Time Unit").getValue();
				timeToKeepData = loadedConfig.getChild("How long to keep audit data").getIntValue();
				pollInterval =loadedConfig.getChild("Poll Interval (minutes)").getIntValue();
				batchSize = loadedConfig.getChild("Batch Size (Records)").getIntValue();
				
				// Optional child. When absent, the default subtypes to report are used.
				Config reportConfig = loadedConfig.getChild("Report Configuration");
				if (reportConfig != null)
				{
					nodesConfiguredToReport = (List) reportConfig.getValue();
				}
				else 
				{
					nodesConfiguredToReport = AuditTrailUtils.getSubTypesTobeReported();
				}
				
				String reportLocation = null;
				// Optional child. When absent, REPORT_DEFAULT_LOCATION is used.
				Config reportLocationConfig = loadedConfig.getChild("Report Location");
				if (reportLocationConfig != null)
				{
					reportLocation = reportLocationConfig.getStringValue();
				}
				else 
				{
					reportLocation = AuditTrailConfigConstants.REPORT_DEFAULT_LOCATION;
				}
				
				Config emailChild = loadedConfig.getChild("Support Email Group");
				// An absent child gives a null email group.
				String emailGroup = (emailChild == null) ? null : emailChild.getStringValue();
				
				bean = new AuditTrailConfigBean(auditTrailEnabled, dbName, dbUName, dbPwd, dbTableName, timeToKeepData, timeUnit, pollInterval, batchSize, nodesConfiguredToReport, reportLocation, emailGroup);

				Log.notice(CLASS_NAME, "loadSavedConfiguration", bean.toString());
			}
			else {
				Log.notice(CLASS_NAME, "loadSavedConfiguration", "No configuration found. A default configuration will be saved and used.");
				// saveConfig also sets bean, so the caller gets the defaults back.
				saveConfig();
			}
		} 
		catch (Exception e1) {
			Log.error(CLASS_NAME, "loadSavedConfiguration", "Error reading the audit trail configuration from database.", e1);
		}
		
	}
	
	private void saveConfig() {
		boolean auditTrailEnabled = true;
		String dbURL = DEF_DB_URL;
		String dbUserName = "pw_audit_usr";
		String dbPassword = "PASSWORD_PLACEHOLDER";
		String dbTableName = "PW_AUDITS";
		AuditDataTimeUnit timeUnit = DEF_AUDIT_DATA_TIME_UNIT;
		int timeToKeepData = 1;
		int pollInterval = 5;
		int batchSize = 10;
		List<String> nodestoReport = AuditTrailUtils.getSubTypesTobeReported();
		
		// Set before persisting, so these defaults are used for this process even if the save
		// below fails.
		bean = new AuditTrailConfigBean(auditTrailEnabled, dbURL, dbUserName, dbPassword, dbTableName, timeToKeepData, timeUnit, pollInterval, batchSize);
		
		//put in a structure to persist
		Config atCconfig = new Config ();
		atCconfig.setKey("/System Settings/Audit Trail");
		
		Config enableconfig = buildConfig("Enable Audit Trail",auditTrailEnabled);
		Config dbURLConfig = buildConfig("URL",dbURL);
		Config dbUserNameConfig = buildConfig("Username",dbUserName);
		// If encryption fails, the error is logged and the empty string is stored as the password.
		String encryptedPwd = "";
		try {
		    encryptedPwd = ConfigHelper.encrypt(dbPassword);
		} catch (Exception e) {
		    Log.error(this.getClass().getName(), "saveConfig", e);
		}
		Config dbPasswordConfig = buildConfig("Password",encryptedPwd);
		Config dbTableNameConfig = buildConfig("Table name",dbTableName);
		Config timeUnitConfig = buildConfig("Time Unit",timeUnit);
		Config timeToKeepDataConfig = buildConfig("How long to keep audit data",timeToKeepData);
		Config pollIntervalConfig = buildConfig("Poll Interval (minutes)",pollInterval);
		Config batchSizeConfig = buildConfig("Batch Size (Records)",batchSize);
		// Keys must match the names read in loadSavedConfiguration. A mismatch makes the next load
		// throw or fall back.
		Config reportTypeConfig = buildConfig("Report Configuration",nodestoReport);
		Config reportLocationConfig = buildConfig("Report Location",REPORT_DEFAULT_LOCATION);
		
		atCconfig.addChild(enableconfig);
		atCconfig.addChild(dbURLConfig);
		atCconfig.addChild(dbUserNameConfig);
		atCconfig.addChild(dbPasswordConfig);
		atCconfig.addChild(dbTableNameConfig);
		atCconfig.addChild(timeUnitConfig);
		atCconfig.addChild(timeToKeepDataConfig);
		atCconfig.addChild(pollIntervalConfig);
		atCconfig.addChild(batchSizeConfig);
		atCconfig.addChild(reportTypeConfig);
		atCconfig.addChild(reportLocationConfig);
		
		try {
			ConfigManagerFactory.getInstance().getConfigManager().saveConfig(atCconfig);
			Log.notice(CLASS_NAME, "saveConfig", "Audit trail config has been saved in the database with default values.");
		} catch (Exception e) {
			Log.error(CLASS_NAME, "saveConfig", e);
		}
	}

	/**
	 * Builds a leaf node holding a single key and value.
	 */
	private Config buildConfig(String key, Object value) {
		Config config = new Config();
		config.setKey(key);
		config.setValue(value);
		return config;
	}
}
