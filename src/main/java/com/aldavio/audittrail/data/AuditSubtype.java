/*
 * Enumerates the categories of audited activity. Each constant carries a logical value, which
 * ATMessage.getFormattedMessage writes into records, and a display value. In every constant listed
 * the two strings are identical.
 */
package com.aldavio.audittrail.data;

import java.io.Serializable;

public enum AuditSubtype implements Serializable{

	TRADE					("Trade","Trade"),
	TRADE_TRACE				("Trade Trace","Trade Trace"),
	USER_SETUP				("User Setup", "User Setup"),
	DEST_SETUP				("Destination Setup","Destination Setup"),
	ARCHIVING				("Archiving","Archiving"),
	ASSIGNMENT				("Assignment","Assignment"),
	ACQUIRE					("Acquire","Acquire"),
	USER_AUTH				("User Authentication","User Authentication"),
	ROUTING					("Routing","Routing"),
	BASKET_SETUP			("Basket Setup","Basket Setup"),
	USER_MANAGEMENT			("User Management", "User Management"),
	UPLOAD_LICENCE			("Upload License","Upload License"),
	PASSWORD_MANAGEMENT		("Password Management","Password Management"),
	ADMIN_ROLES				("Admin Roles","Admin Roles"),
	JAR_UPLOAD				("Jar Upload","Jar Upload"),
	EXPORT_IMPORT			("Export Import","Export Import"),
	FLAT_FILE_STATUS		("Flat File Status","Flat File Status"),
	ALERT					("Alert","Alert"),
	PLUGIN_SETUP			("Plugin Setup","Plugin Setup"),
	DATA_FILTERING			("Data Filtering","Data Filtering"),
	/**
	 * CLIENT's strings do not echo its constant name, so code matching on the logical value must
	 * use the text given here rather than the name.
	 */
	CLIENT					("Root Directory","Root Directory"),
	GROUPS					("Groups","Groups");
	
	/**
	 * Package-private and non-final, so code in this package can reassign them on the shared enum
	 * constant.
	 */
	String logicalValue;
	String displayValue;
	
	AuditSubtype(String logicalValue, String displayValue)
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
