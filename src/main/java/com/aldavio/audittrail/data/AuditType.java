/*
 * Two audit types, USER and SYSTEM. ATMessage.getFormattedMessage writes the logical value into
 * each record, and both strings match for each constant.
 */
package com.aldavio.audittrail.data;

import java.io.Serializable;

public enum AuditType implements Serializable{
	
	USER("User", "User"),
	SYSTEM("System", "System");
	
	
	String logicalValue;
	String displayValue;
	
	AuditType (String logicalValue, String displayValue)
	{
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
