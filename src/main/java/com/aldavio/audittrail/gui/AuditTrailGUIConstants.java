/*
 * Shared string constants for the audit-trail search form: field labels, column display names,
 * tokens for building query conditions, and the option lists loaded into its combo boxes. Classes
 * that implement this interface, such as AuditTrailGuiUtils and the search panel, use these names
 * without qualification. The operator tables hold rows of {logical name, display name} pairs,
 * while COLUMN_NAMES and TYPES hold only display strings.
 */
package com.aldavio.audittrail.gui;

import com.aldavio.audittrail.data.ReferenceType;
import com.aldavio.audittrail.search.Operator;

/**
 * <p>Title: AuditTrailGUIConstants.java</p>
 * <p>Description: This interface contains GUI related constants to be used in the code base.</p>
 * 
 */
public interface AuditTrailGUIConstants {
    String UTC_LABEL = "UTC";
    String START_DATE_LABEL = "Start Date";
    String END_DATE_LABEL = "End Date";
    String COLUMN_LABEL = "Column";
    String OPERATOR_LABEL = "Operator";
    String TYPE_LABEL = "Type";
    String VALUE_LABEL = "Value";
    String AND_OR_LABEL = "AND/OR";

    /**
     * Combo selections taken from COLUMN_NAMES are compared to these strings with equals, so each
     * must match its ColumnNames display value or that column's branch is never chosen.
     */
    String USERID_COL_NAME = "User ID";
    String AUDIT_TYPE_COL_NAME = "Audit Type";
    String AUDIT_SUBTYPE_COL_NAME = "Audit Subtype";
    String SUBSYSTEM_COL_NAME = "SubSystem";
    String REFERENCE_COL_NAME = "Reference";
    String ACTION_COL_NAME = "Action";
    String PARENT_COL_NAME = "Parent";

    /**
     * These tokens build one condition per criterion, for example ( + column + space + mnemonic +
     * space + ' + value + ') gives a parenthesised comparison with a quoted value.
     */
    String AND_OPERATOR = "AND";
    String OR_OPERATOR = "OR";
    String EMPTY_SPACE = " ";
    String OPENING_PARANTHESIS = "(";
    String CLOSING_PARANTHESIS = ")";
    /**
     * Apostrophes inside a value are doubled with this same token so the quoted literal is not cut
     * short.
     */
    String SINGLE_APOSTROPHE = "'";

    String[] LOGICAL_OPERATOR = { AND_OPERATOR, OR_OPERATOR };
    String[] COLUMN_NAMES = { ColumnNames.USERID.getDisplayValue(), ColumnNames.AUDIT_TYPE.getDisplayValue(),
            ColumnNames.AUDIT_SUBTYPE.getDisplayValue(), ColumnNames.SUBSYSTEM.getDisplayValue(),
            ColumnNames.REFERENCE.getDisplayValue(), ColumnNames.ACTION.getDisplayValue(),
            ColumnNames.PARENT.getDisplayValue() };
    /**
     * Each table is chosen by column: one operator for Reference and Parent, LIKE only for Action,
     * two for audit type and subtype, and three for User ID and SubSystem.
     */
    String[][] OPERATORS_REF_PAR = { { Operator.EQUAL_TO.getLogicalName(), Operator.EQUAL_TO.getDisplayName() } };
    String[][] OPERATORS_MSG = { { Operator.LIKE.getLogicalName(), Operator.LIKE.getDisplayName() } };
    String[][] ATYPE_SUBTYPE_OPERATORS = { { Operator.EQUAL_TO.getLogicalName(), Operator.EQUAL_TO.getDisplayName() },
            { Operator.NOT_EQUAL_TO.getLogicalName(), Operator.NOT_EQUAL_TO.getDisplayName() } };
    String[][] USERID_SUBSYS_OPERATOR = { { Operator.EQUAL_TO.getLogicalName(), Operator.EQUAL_TO.getDisplayName() },
            { Operator.NOT_EQUAL_TO.getLogicalName(), Operator.NOT_EQUAL_TO.getDisplayName() }, { Operator.LIKE.getLogicalName(), Operator.LIKE.getDisplayName() } };
    /**
     * Order matters because callers pick entries by position, such as TYPES[2] for the
     * basket-symbol reference and TYPES[4] for an outbound ticket.
     */
    String[] TYPES = { ReferenceType.NOT_APPLICABLE.getDisplayValue(), ReferenceType.BASKET.getDisplayValue(),
            ReferenceType.BASKETSYMBOLSTATUS.getDisplayValue(), ReferenceType.INBOUND_TKT.getDisplayValue(),
            ReferenceType.OUTBOUND_TKT.getDisplayValue(), ReferenceType.INBOUND_EXEC.getDisplayValue(),
            ReferenceType.OUTBOUND_EXEC.getDisplayValue() };

    String BASKET_WATERMARK = "Basket ID";
    String BSS_WATERMARK = "Basket ID-:-Symbol";
    String TKT_WATERMARK = "Ticket ID";
    String EXEC_WATERMARK = "Execution ID";
    String NA_WATERMARK = "Complete Reference";
}
