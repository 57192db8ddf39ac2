/*
 * Each constant pairs a two-letter logical code with a readable display name. Unlike the other
 * audit enums here, its two strings differ and it does not implement Serializable.
 */
package com.aldavio.audittrail.data;

public enum ReferenceType {

	BASKET("BK", "Basket"),
	BASKETSYMBOLSTATUS("BS", "Basket Symbol Status"),
	OUTBOUND_TKT("OT", "Outbound Ticket"),
	INBOUND_TKT("IT","Inbound Ticket"),
	OUTBOUND_EXEC("OE", "Outbound Execution"),
	INBOUND_EXEC("IE", "Inbound Execution"),
	NOT_APPLICABLE("NA","Not Applicable"),
	DEST_SETUP("DS","Destination Setup");
	
	String logicalValue;
	String displayValue;
	
	ReferenceType(String logicalValue, String displayValue)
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
