package com.aldavio.audittrail.config;

import com.indigo.utils.StringUtils;

import java.io.Serializable;

/**
 * This enumeration specifies the various time units which will be used for specifying how long to keep audit data
 * in database.
 * 
 * 
 */
public enum AuditDataTimeUnit implements Serializable{

	YEARS("Years"),
	MONTHS("Months"),
	WEEKS("Weeks"),
	DAYS("Days");

	/**
	 * Display string. getAuditDataTimeUnitForDispVal matches it exactly and case-sensitively.
	 */
	private String value;

	/**
	 * Constructor
	 * 
	 * @param value
	 * the string representation to use in UI's.
	 */
	AuditDataTimeUnit(String value) {
		this.value = value;
	}

	/**
	 * Returns a UI friendly string value for the enumeration.
	 * @return
	 * the String
	 */
	public String getValue() {
		return value;
	}

	/**
	 * This method returns AuditDataTimeUnit matching display value provided.
	 *
	 * @param displayValue
	 * the String representation of the enumeration.
	 *
	 * @return
	 * the AuditDataTimeUnit
	 */
	public static AuditDataTimeUnit getAuditDataTimeUnitForDispVal(String displayValue){
		// Null, empty, whitespace-only and unmatched input all return null. For example, "Days"
		// gives DAYS but "days" gives null.
		if (!StringUtils.isNullOrWhitespace(displayValue))	{
			AuditDataTimeUnit[] allTimeUnits = AuditDataTimeUnit.values();
			for (AuditDataTimeUnit timeUnit : allTimeUnits) {
				if (timeUnit.value.equals(displayValue)) {
					return timeUnit;
				}
			}
		}
		return null;
	}

}
