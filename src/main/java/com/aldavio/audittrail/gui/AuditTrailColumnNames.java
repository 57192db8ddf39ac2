package com.aldavio.audittrail.gui;

/**
 * <p>Title: AuditTrailColumnNames.java</p>
 * <p>Description: This Enum would define the list of columns and their mappings for display and logical layer.</p>
 * 
 */
public enum AuditTrailColumnNames {

    /**
     * Each constant takes the logical name first and the label shown to the user second. The two
     * differ at most in spacing.
     */
    USERID("UserID", "User ID"),
    AUDIT_TYPE("AuditType", "Audit Type"),
    AUDIT_SUBTYPE("AuditSubtype", "Audit Subtype"),
    SUBSYSTEM("SubSystem", "SubSystem"),
    REFERENCE("Reference", "Reference"),
    ACTION("Action", "Action"),
    PARENT("Parent", "Parent");

    String logicalValue;
    String displayValue;

    AuditTrailColumnNames(String logicalValue, String displayValue) {
        this.logicalValue = logicalValue;
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getLogicalValue() {
        return logicalValue;
    }
}
