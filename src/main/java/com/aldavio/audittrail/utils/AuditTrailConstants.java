/*
 * Shared constants for audit-trail file locations, record parsing and search SQL, plus an enum
 * mapping configuration node labels to audit subtypes. Classes in this package implement the
 * interface so they can use the names unqualified.
 */
package com.aldavio.audittrail.utils;

import com.indigo.message.Message;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.audittrail.data.AuditSubtype;

import java.io.File;

public interface AuditTrailConstants {

    public static final String BSS_SEPARATOR = "-:-";

    /**
     * Pattern passed to DateFormatUtils by AuditTrailUtils for both UTC and local timestamps:
     * eight date digits, a dash, then the time to milliseconds.
     */
    public static final String formatter = "yyyyMMdd-HH:mm:ss.SSS";

    /**
     * Literal text written in place of an absent field; AuditTrailUtils.getATMessage turns it back
     * into null.
     */
    public static final String NULL_STRING = "null";

    /**
     * Resolved once when the interface is initialised, so later changes to the configured data
     * directory are not picked up.
     */
    public static final String AT_DIR = PropertyFile.getInstance().getDataDir() + File.separator+ "audit_trail";

    /**
     * If the jboss.root.dir property is unset, string concatenation puts the text null at the
     * start of this path.
     */
    public static final String AT_DIR_APPSERVER = System.getProperty("jboss.root.dir") + File.separator+ "data" + File.separator
            + "audit_trail"  + File.separator + "appserver";

    public static final String AT_DIR_TM = AT_DIR + File.separator + "trademonitor";

    public static final String AT_DIR_SERVER = AT_DIR + File.separator + "server";

    public static final String AT_DIR_CLIENT = AT_DIR + File.separator + "client";

    public static final String TEMP_DIR_CLIENT = AT_DIR_CLIENT + File.separator + "tmp";

    public static final String AT_BKUP_FILE_SUFFIX = "atBackup";

    public static final String AT_FILE_PREFIX = "auditTrail_";

    public static final String AT_FILE_SUFFIX = "log";

    public static final String AT_FILE_PROCESSED_SUFFIX = "processed";

    public static final String DOT_SEPARATOR = ".";

    public static final String FILE_SEPARATOR = File.separator;

    /**
     * Field delimiter of serialized audit records, taken from the FIX message delimiter;
     * getATMessage splits on it.
     */
    public static final String DELIMITER = Message.FIX_DELIMITER_STRING;

    public static final String REF_SEPERATOR = "=";

    public static final String OPENING_PARANTHESIS = "(";

    public static final String CLOSING_PARANTHESIS = ")";

    public static final String VALUE_SEPARATOR = ",";

    public static final String VALUE_ENCLOSER = "'";

    /**
     * Two single quotes; parseValues wraps each search value in this and turns each embedded quote
     * into two of these.
     */
    public static final String VALUE_ENCLOSER_TYPE_TWO = "''";

    public static final String NEW_PRIOR_VALUE_DELIMETER = "||";

    public static final String NEW_VAL_STR = "New Value == ";

    public static final String OLD_VAL_STR = "Prior Value == ";


    /**
     * Links a node label, as returned by getNode and listed by
     * AuditTrailUtils.getSubTypesTobeReported, to the audit subtype it is reported under.
     */
    public static enum NodeToBeReported {
        USER("Users", AuditSubtype.USER_MANAGEMENT),
        LICENCE("Upload License", AuditSubtype.UPLOAD_LICENCE),
        PASSWORD("Password Management", AuditSubtype.PASSWORD_MANAGEMENT),
        DESTINATION("Destination", AuditSubtype.DEST_SETUP),
        DATA_FILTERING("Data Filtering", AuditSubtype.DATA_FILTERING),
        CLIENT("Client Root", AuditSubtype.CLIENT),
        GROUPS("Groups", AuditSubtype.GROUPS);

        private String node;
        private AuditSubtype subType;

        private NodeToBeReported(String node, AuditSubtype subType) {
            this.node = node;
            this.subType = subType;
        }

        public String getNode() {
            return node;
        }

        public AuditSubtype getAuditSubType() {
            return subType;
        }
    }

}
