package com.aldavio.audittrail.data.save;

/**
 * Constants class for database related constants for audit trail data.
 */
public class AuditTrailDBConstants
{
    /**
     * Name of the database type used to insert/update audit related data.
     */
    public static final String AUDIT_TYPE = "PW_AUDIT_TYPE";

    /**
     * Name of the database array type used to insert/update audit related data.
     */
    public static final String AUDIT_ARRAY = "PW_AUDIT_ARRAY";

    /**
     * Database procedure call used to insert/update audit related data.
     */
    public static final String INSERT_PROC_CALL = "{call pw_audit_pkg.insert_audit_data(?,?)}";

    /**
     * Database procedure call used to purge audit related data.
     */
    public static final String PURGE_CALL = "{call pw_audit_pkg.purge_audits(?,?)}";

    /**
     * Database procedure call used to search audit information based on search criteria.
     */
    public static final String SEARCH_CALL = "{? = call pw_audit_pkg.search_audit_data(?,?,?,?,?,?,?,?,?,?,?,?,?) }";

    /**
     * Database procedure call used to save file pointer in database.
     */
    public static final String SAVE_FP_CALL = "{call pw_audit_pkg.insert_audit_filepointer(?,?,?,?,?)}";

    /**
     * Database procedure call used to get file pointer from database.
     */
    public static final String GET_FP_CALL = "{? = call pw_audit_pkg.get_audit_filepointer(?,?) }";
}
