/*
 * Translates the strings shown in the search form into the logical names used when building
 * queries, using two static maps keyed by display value. Both maps are filled once in the static
 * initializer before any method can run and are only read afterwards. getLogicalNameForColumn is a
 * direct lookup; getTypeToUser does the same for reference types but treats the not-applicable
 * type as having no value.
 */
package com.aldavio.audittrail.gui;

import com.aldavio.audittrail.data.ReferenceType;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: AuditTrailGuiUtils.java</p>
 * <p>Description: This class contains the utility methods which are to be used for resolving the values between user display and logical names.</p>
 * 
 */
public class AuditTrailGuiUtils implements AuditTrailGUIConstants {

    /**
     * Each map goes from display value to logical value; if two entries shared a display value,
     * the later put would replace the earlier one.
     */
    private static Map<String, String> referenceTypeValues = new HashMap<String, String>();
    private static Map<String, String> columnNames = new HashMap<String, String>();

    static {
        referenceTypeValues.put(ReferenceType.BASKET.getDisplayValue(), ReferenceType.BASKET.getLogicalValue());
        referenceTypeValues.put(ReferenceType.BASKETSYMBOLSTATUS.getDisplayValue(), ReferenceType.BASKETSYMBOLSTATUS.getLogicalValue());
        referenceTypeValues.put(ReferenceType.OUTBOUND_EXEC.getDisplayValue(), ReferenceType.OUTBOUND_EXEC.getLogicalValue());
        referenceTypeValues.put(ReferenceType.OUTBOUND_TKT.getDisplayValue(), ReferenceType.OUTBOUND_TKT.getLogicalValue());
        referenceTypeValues.put(ReferenceType.INBOUND_EXEC.getDisplayValue(), ReferenceType.INBOUND_EXEC.getLogicalValue());
        referenceTypeValues.put(ReferenceType.INBOUND_TKT.getDisplayValue(), ReferenceType.INBOUND_TKT.getLogicalValue());
        referenceTypeValues.put(ReferenceType.NOT_APPLICABLE.getDisplayValue(), ReferenceType.NOT_APPLICABLE.getLogicalValue());

        columnNames.put(ColumnNames.ACTION.getDisplayValue(), ColumnNames.ACTION.getLogicalValue());
        columnNames.put(ColumnNames.AUDIT_SUBTYPE.getDisplayValue(), ColumnNames.AUDIT_SUBTYPE.getLogicalValue());
        columnNames.put(ColumnNames.AUDIT_TYPE.getDisplayValue(), ColumnNames.AUDIT_TYPE.getLogicalValue());
        // LOCAL and UTC are registered here although COLUMN_NAMES does not list them, so only
        // callers that pass those display strings directly can resolve them.
        columnNames.put(ColumnNames.LOCAL.getDisplayValue(), ColumnNames.LOCAL.getLogicalValue());
        columnNames.put(ColumnNames.UTC.getDisplayValue(), ColumnNames.UTC.getLogicalValue());
        columnNames.put(ColumnNames.SUBSYSTEM.getDisplayValue(), ColumnNames.SUBSYSTEM.getLogicalValue());
        columnNames.put(ColumnNames.REFERENCE.getDisplayValue(), ColumnNames.REFERENCE.getLogicalValue());
        columnNames.put(ColumnNames.PARENT.getDisplayValue(), ColumnNames.PARENT.getLogicalValue());
        columnNames.put(ColumnNames.USERID.getDisplayValue(), ColumnNames.USERID.getLogicalValue());
    }

    /**
     * The NOT_APPLICABLE display value gives an empty string rather than its logical value; any
     * other registered display value, such as BASKET's, gives that type's logical value.
     */
    public static String getTypeToUser(String typeName) {
        StringBuilder selectedType = new StringBuilder();
        if (!typeName.equals(ReferenceType.NOT_APPLICABLE.getDisplayValue())) {
            selectedType.append(referenceTypeValues.get(typeName));
        }
        return selectedType.toString();
    }

    /**
     * Returns null for any string not registered in the static block, so the result is null unless
     * the exact display text was put in the map.
     */
    public static String getLogicalNameForColumn(String columnName) {
        return columnNames.get(columnName);
    }
}
