/*
 * Pairs each audit column's logical name with the label shown to users, for example AuditType with
 * Audit Type; only SubSystem, Reference, Action and Parent use the same text for both.
 */
package com.aldavio.audittrail.gui;

public enum ColumnNames {

    USERID("UserID", "User ID"), AUDIT_TYPE("AuditType", "Audit Type"), AUDIT_SUBTYPE("AuditSubtype", "Audit Subtype"), SUBSYSTEM(
            "SubSystem", "SubSystem"), REFERENCE("Reference", "Reference"), ACTION("Action", "Action"), PARENT(
            "Parent", "Parent"), UTC("UTCTimeStamp", "UTC Time Stamp"), LOCAL("LocalTimeStamp", "Local Time Stamp");

    String logicalValue;

    String displayValue;

    /**
     * Constants are built in declaration order, so values() and ordinal() run from USERID to
     * LOCAL.
     */
    private ColumnNames(String logicalValue, String displayValue) {
        this.logicalValue = logicalValue;
        this.displayValue = displayValue;

    }

    /**
     * @return the logicalValue
     */
    public String getLogicalValue() {
        return logicalValue;
    }

    /**
     * @return the displayValue
     */
    public String getDisplayValue() {
        return displayValue;
    }
}
