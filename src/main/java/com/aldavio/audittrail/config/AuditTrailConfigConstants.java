/*
 * Gathers, as implicitly public static final interface fields, the labels and help texts of the
 * Audit Trail settings, their default values, and the choice lists for batch size and poll
 * interval. The entries are grouped into the top-level switch, database configuration, advanced
 * tuning and reporting. AuditTrailConfigBean reads REPORT_DEFAULT_LOCATION in its shorter
 * constructor.
 */
package com.aldavio.audittrail.config;

import java.io.File;

/**
 * Constants related to AuditTrailConfiguration
 * 
 * 
 */
public interface AuditTrailConfigConstants {

	//	------------------------------------------------------------------------
	//	Configuration keys and descriptions
	//	------------------------------------------------------------------------
	
	public final static String AUDIT_TRAIL_CONFIG_KEY = "/System Settings/Audit Trail";
	
	//System Settings/Audit Trail
	public final static String AUDIT_TRAIL_CATEGORY = "Audit Trail";
	public final static String AUDIT_TRAIL_CATEGORY_DESC = "The Audit Trail feature needs to be able to log actions that originate from the user and system.  " +
			"Examples of user actions are sending an order, cancelling an order, creating a user account, disabling a user account. " +
			"Examples of system actions is the trade monitor writing to the SQL flat file, Archiving baskets, translators and validators.";
	
	/**
	 * Each _KEY string is paired with the _DESC string on the line after it.
	 */
	public final static String ENABLE_AUDIT_TRAIL_KEY = "Enable Audit Trail";
	public final static String ENABLE_AUDIT_TRAIL_DESC = "Denotes whether to turn on the Audit Trail feature. When unchecked,  there will not be any audit trail stored.";
	
	//System Settings/Audit Trail/Database Configuration
	public final static String DB_CONFIG_CATEGORY = "Database Configuration";
	public final static String DB_CONFIG_CATEGORY_DESC = "Database Configuration";
	
	public final static String DB_URL_KEY = "URL";
	public final static String DB_URL_DESC = "The database URL.";

	public final static String DB_UNAME_KEY = "Username";
	public final static String DB_UNAME_DESC = "User name to connect to the database";

	public final static String DB_PWD_KEY = "Password";
	public final static String DB_PWD_DESC = "Password to connect to the database";

	public final static String DB_TABLE_NAME_KEY = "Table name";
	public final static String DB_TABLE_NAME_DESC = "Database table name where the audit trail will be stored";

	/**
	 * This amount and the unit from DB_KEEP_AUDIT_DATA_PERIOD_KEY are read together; for example,
	 * 2 with MONTHS keeps two months of data.
	 */
	public final static String DB_KEEP_AUDIT_DATA_KEY = "How long to keep audit data";
	public final static String DB_KEEP_AUDIT_DATA_DESC = "Amount of time units to keep the audit trail information.";

	public final static String DB_KEEP_AUDIT_DATA_PERIOD_KEY = "Time Unit";
	/**
	 * The names listed here match the display values of AuditDataTimeUnit, and
	 * getAuditDataTimeUnitForDispVal accepts only exact, case-sensitive matches such as "Years".
	 */
	public final static String DB_KEEP_AUDIT_DATA_PERIOD_DESC = "Actual time unit. (e.g. Years, Months, Weeks, and Days).";
	
	//System Settings/Audit Trail/Advanced
	public final static String ADVANCED_CATEGORY = "Advanced";
	public final static String ADVANCED_CATEGORY_DESC = "Configuration values that should only be altered by a knowledgeable individual.";
	
	/**
	 * The unit is minutes, unlike the data retention settings, which take a separate time unit.
	 */
	public final static String POLL_INTERVAL_KEY = "Poll Interval (minutes)";
	public final static String POLL_INTERVAL_DESC = "Repetitive interval at which the audit information is written to the audit trail table.";
	
	public final static String BATCH_SIZE_KEY = "Batch Size (Records)";
	public final static String BATCH_SIZE_DESC = "The number of records batched before the audit information is written to the audit trail table.";
	
	// Reporting
	public final static String REPORTING_CATEGORY = "User Administration Reporting";
    public final static String REPORT_CONFIG_KEY = "Report Configuration";
    public final static String REPORT_CONFIG_DESC = "Configure audited node names to be reported.";
    public final static String REPORT_LOCATION_KEY = "Report Location";
    public final static String REPORT_LOCATION_DESC = "Specify file location where the report has to be generated. By default reports will be saved in Example root/" +
            "data/audit_trail folder. If this location has to be changed, please specify complete path of the location here.";
    /**
     * Built with File.separator, so it reads data/audit_trail/reports on Unix-like systems and
     * data\audit_trail\reports on Windows. Being relative, it resolves against the process working
     * directory when used as a File.
     */
    public final static String REPORT_DEFAULT_LOCATION = "data" + File.separator + "audit_trail" + File.separator + "reports";

    public final static String EMAIL_GROUP_KEY = "Support Email Group";
    public final static String EMAIL_GROUP_DESC = "Email group to send messages on report generation failure. A group with this name should be configured under " +
    		"Email Configuration/Groups";

	// Default Values
	
	public final static boolean DEF_ENABLE_AUDIT_TRAIL = true;
	
	/**
	 * Default retention is 1 of DEF_AUDIT_DATA_TIME_UNIT, that is, one year.
	 */
	public final static int DEF_AUDIT_DATA_TIME = 1;
	public final static AuditDataTimeUnit DEF_AUDIT_DATA_TIME_UNIT = AuditDataTimeUnit.YEARS;

	/**
	 * These defaults, 5 and 10, are the first entries of POLL_INTERVAL_VALUES and
	 * BATCH_SIZE_VALUES.
	 */
	public final static int DEF_POLL_INTERVAL = 5;
	public final static int DEF_BATCH_SIZE = 10;
	
	/**
	 * Read once, when the interface is initialized; it is null if the DB_URL system property is
	 * unset, and later changes to that property are not picked up.
	 */
	public final static String DEF_DB_URL = System.getProperty("DB_URL");
	public final static String DEF_DB_UNAME = "pw_audit_usr";
	public final static String DEF_DB_PWD = "CHANGE_ME";
	
	public final static String DEF_DB_TABLE = "PW_AUDITS";
	
	// Range values of the batch size to be used as values while configuring batch size
	public final static Integer[] BATCH_SIZE_VALUES = new Integer[]{10, 20, 30, 50, 70, 100, 200, 500};

	// Range values of the poll interval to be used as values while configuring poll interval
	public final static Integer[] POLL_INTERVAL_VALUES = new Integer[]{5, 10, 15, 20};

}
