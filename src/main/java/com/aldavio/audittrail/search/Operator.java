/*
 * Defines the search operators a criterion can use, each carrying four strings: a logical name,
 * display text, an SQL keyword and a mnemonic. They serve as keys in the query bean's per-column
 * criteria maps.
 */
package com.aldavio.audittrail.search;

/**
 * Enum representing operators.
 *
 */
public enum Operator {

    /**
     * For the two equality operators the SQL value is the set form (IN, NOT IN), while the
     * mnemonic is the single-value form (=, <>).
     */
    EQUAL_TO("EQUAL_TO", "Equal To", "IN", "="),
    NOT_EQUAL_TO("NOT_EQUAL_TO", "Not Equal To", "NOT IN", "<>"),
    LIKE("LIKE", "Like", "LIKE", "like"),
    IS_NOT_NULL("IS_NOT_NULL", "Is Not Null", "IS NOT NULL", "IS NOT NULL");

    String logicalName;
    String displayName;
    String sqlValue;
    String operatorMnemonic;

    Operator(String logicalName, String displayName, String sqlValue, String operatorMnemonic) {
        this.logicalName = logicalName;
        this.displayName = displayName;
        this.sqlValue = sqlValue;
        this.operatorMnemonic = operatorMnemonic;
    }
    
    public String getOperatorMnemonic() {
		return operatorMnemonic;
	}
    
    public String getLogicalName() {
        return logicalName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSqlValue() {
        return sqlValue;
    }

}
